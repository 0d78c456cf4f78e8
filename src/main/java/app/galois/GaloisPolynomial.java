/*
 * Holds a field and its coefficient array as final fields; the array is stored as given and is not
 * copied.
 */
package app.galois;

/**
 * A polynomial over a {@link GaloisField}, held as its coefficients from the highest degree down.
 */
public final class GaloisPolynomial
{
	public GaloisPolynomial(GaloisField field, int[] coefficients)
	{
		this.field = field;
		this.coefficients = coefficients;
	}

	public final GaloisField field;
	public final int[] coefficients;
}
