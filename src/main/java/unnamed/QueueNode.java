/*
 * Pairs an int key with hidden and locked flags and an args array. hashCode and equals use only
 * the key, so nodes with equal keys match whatever their other fields hold.
 */
package unnamed;

public final class QueueNode {
    public int key;
    public boolean locked;
    public Object[] args;
    public boolean hidden;

    public QueueNode(final int key, final boolean hidden, final boolean locked, final Object[] args) {
        this.key = key;
        this.hidden = hidden;
        this.locked = locked;
        this.args = args;
    }

    public final int hashCode() {
        return this.key;
    }

    public final boolean equals(final Object o) {
        if (!(o instanceof QueueNode)) {
            return false;
        }
        if (((QueueNode) o).key == this.key) {
            return true;
        }
        return false;
    }
}
