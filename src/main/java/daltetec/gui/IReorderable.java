/*
 * Lets a caller move one item from oldIndex to newIndex.
 */
package daltetec.gui;

public interface IReorderable
{
    void moveItem(int oldIndex, int newIndex);
}
