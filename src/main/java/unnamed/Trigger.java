package unnamed;

/**
 * A sprite's script: String[] commands, given in turn and again from the first after the last.
 */
public final class Trigger {
    private Object[] commands;
    private int index;

    public Trigger(Object[] commands) {
        this.commands = commands;
    }

    public Object next() {
        Object command = this.commands[this.index];
        this.index = (this.index + 1) % this.commands.length;
        return command;
    }
}
