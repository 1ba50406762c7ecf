/*
 * Runs a sprite's scripted command list. Each onMoveStart call reads commands from npc.commands
 * and applies the instant ones in a loop: speeds, facing, flags, pause depth and triggers. The
 * loop stops at a wait or a move, which sets the heading and step count and returns, or at "over",
 * which marks the sprite finished. Headings are 1 for +x, 3 for −x, 2 for +y and 0 for −y, and 4
 * marks a wait.
 */
package unnamed;

public final class CommandRunner extends SpriteMover {

    public CommandRunner(final GameCanvas host) {
        super(host);
    }

    public final void onMoveStart(final Sprite npc) {
        // Only instant commands keep the loop going, and an unknown command word falls through
        // every branch, so the next one is read. With commands null, or once finished is set, a
        // call returns at once.
        while (npc.commands != null && !npc.finished) {
            final String[] commands;
            if ((commands = (String[]) npc.commands.next())[0].equals("wait")) {
                final int n = Integer.parseInt(commands[1]);
                npc.dir = 4;
                if (npc.auto) {
                    npc.setState((byte) 0);
                }
                // The count is cast to a byte, so it must stay within 0..127; a wait of 200 would
                // store -56.
                npc.steps = (byte) n;
                return;
            }
            int delta;
            if (commands[0].equals("xmove") || commands[0].equals("xmoveto")) {
                delta = Integer.parseInt(commands[1]);
                if (commands[0].equals("xmoveto")) {
                    // The absolute target tile becomes a delta: target 5 from tile 8 gives -3, so
                    // heading 3 and 3 steps. A zero delta gives heading 3 and 0 steps.
                    delta -= npc.tileX;
                }
                npc.dir = delta > 0 ? (byte) 1 : (byte) 3;
                npc.setState((byte) 1);
                if (npc.auto) {
                    npc.face(npc.dir);
                }
                npc.steps = (byte) Math.abs(delta);
                return;
            }
            // Mirrors the x branch on the y axis. ymoveto 2 from tile 5 gives delta -3, heading 0
            // and 3 steps; only a delta above 0 gives heading 2.
            if (commands[0].equals("ymove") || commands[0].equals("ymoveto")) {
                delta = Integer.parseInt(commands[1]);
                if (commands[0].equals("ymoveto")) {
                    delta -= npc.tileY;
                }
                npc.dir = delta > 0 ? (byte) 2 : (byte) 0;
                npc.setState((byte) 1);
                if (npc.auto) {
                    npc.face(npc.dir);
                }
                npc.steps = (byte) Math.abs(delta);
                return;
            }
            if (commands[0].equals("trigger")) {
                game.show(ImageCache.find(Integer.parseInt(commands[1])), false);
            } else if (commands[0].equals("cspeed")) {
                npc.speed = SpeedTable.MOVE_SPEEDS[Integer.parseInt(commands[1])];
            } else if (commands[0].equals("aspeed")) {
                npc.animSpeed = SpeedTable.ANIM_SPEEDS[Integer.parseInt(commands[1])];
            } else if (commands[0].equals("turn")) {
                npc.face((byte) Integer.parseInt(commands[1]));
            } else if (commands[0].equals("state")) {
                npc.setState((byte) Integer.parseInt(commands[1]));
            } else if (commands[0].equals("auto")) {
                npc.auto = (byte) Integer.parseInt(commands[1]) == 1;
            } else if (commands[0].equals("free")) {
                // Any text but exactly "0" turns free on, so "00" or "false" both set it.
                npc.free = !commands[1].equals("0");
            } else if (commands[0].equals("pause")) {
                // Each pause adds one to the shared game.pauseDepth and each continue removes one,
                // so nested pauses need as many continues.
                ++game.pauseDepth;
            } else if (commands[0].equals("continue")) {
                --game.pauseDepth;
            } else if (commands[0].equals("action")) {
                npc.performAction(npc.dir);
            } else if (commands[0].equals("over")) {
                npc.dir = npc.defaultDir;
                if (npc.auto) {
                    npc.setState((byte) 0);
                }
                npc.finished = true;
            }
        }
    }

    /**
     * Returns true for every blocker, whatever its id, and never turns the sprite, unlike
     * TurnController's version.
     */
    public final boolean onBlocked(final Sprite npc, final int blockerId) {
        return true;
    }
}
