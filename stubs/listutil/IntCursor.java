// Stands for kotlin.collections.IntIterator under the decompiled name.
package listutil;

public interface IntCursor {
    int nextInt();
}
