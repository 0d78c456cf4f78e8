/*
 * Base for serializable function objects: getArity returns the constructor's arity, toString uses
 * LambdaRenderer.
 */
package app.support

import java.io.Serializable

public abstract class LambdaBase<R>(@JvmField public val arity: Int) : Arity<R>, Serializable {
    public override fun getArity(): Int = arity

    public override fun toString(): String = LambdaRenderer.render(this)
}
