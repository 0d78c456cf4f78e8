// Stands for androidx.fragment.app.BackStackRecord under its obfuscated name (ResultHandler):
// e(containerId, fragment, tag, OP_ADD) is add(fragment, tag) and g() is commit().
package androidx.fragment.app;

public final class b_2 {
    private final FragmentTransaction transaction;

    public b_2(FragmentManager manager) {
        transaction = manager.beginTransaction();
    }

    public void e(int containerId, Fragment fragment, String tag, int op) {
        transaction.add(containerId, fragment, tag);
    }

    public int g() {
        return transaction.commit();
    }
}
