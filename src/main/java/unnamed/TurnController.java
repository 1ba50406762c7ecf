/*
 * Turns keys into single-tile steps for a sprite. Each onMoveStart reads one key and sets a
 * heading and a step count of 0 or 1, with state 1 and facing set when moving and state 0 when
 * not. onBlocked may take a sideways turn and store the old heading in queuedDir for the next
 * start. onFinish marks the sprite idle and passes its position to SceneItem, and turnQueued and
 * reversing carry state between these calls.
 */
package unnamed;

public final class TurnController extends SpriteMover {

    public TurnController(final GameCanvas host) {
        super(host);
    }

    /**
     * Clears the sprite's turn state and SceneItem's shared state before the base setup; a
     * queuedDir of -1 means nothing is queued.
     */
    public final boolean initSprite(final Sprite npc) {
        npc.turnQueued = false;
        npc.idle = true;
        SceneItem.reset();
        npc.reversing = false;
        npc.queuedDir = -1;
        return super.initSprite(npc);
    }

    public final void onMoveStart(final Sprite npc) {
        // A queued turn overrides input with one step on the opposite heading, so heading 1
        // becomes 3.
        if (npc.turnQueued) {
            npc.steps = 1;
            npc.dir = (byte) ((npc.dir + 2) % 4);
            npc.face(npc.dir);
            npc.setState((byte) 1);
            npc.turnQueued = false;
            return;
        }
        final byte key = InputState.getKey();
        final byte origDir = npc.dir;
        npc.steps = 1;
        // Keys 2, 5, 3 and 4 set headings 0, 1, 2 and 3. On a sprite with triggerType 0, key 7 or
        // 1 navigates and cancels the step, and key 0 cancels it too. With no heading key the step
        // is cancelled, unless reversing is set, which keeps the sprite moving on its current
        // heading.
        if ((key == 7 || key == 1) && npc.triggerType == 0) {
            game.navigate(1, 0);
            npc.steps = 0;
            InputState.clearKey();
        } else {
            if (npc.triggerType == 0 && key == 0) {
                if (Config.debug) {
                    game.show(new String[] { "trigger", "1" }, false);
                }
                npc.steps = 0;
                InputState.clearKey();
            } else if (key == 2) {
                npc.dir = 0;
            } else if (key == 5) {
                npc.dir = 1;
            } else if (key == 3) {
                npc.dir = 2;
            } else if (key == 4) {
                npc.dir = 3;
            } else if (!npc.reversing) {
                npc.steps = 0;
            }
        }
        // While reversing, choosing the heading opposite the one held at entry stops the sprite
        // instead. Heading 1 with key 4, heading 3, restores heading 1, clears reversing and takes
        // no step.
        if (npc.reversing && npc.dir == (origDir + 2) % 4) {
            npc.reversing = false;
            npc.dir = origDir;
            npc.steps = 0;
            InputState.clearKey();
        }
        // Runs after the cancels above, so a heading stored by onBlocked always wins. Blocked on
        // heading 0 and turned to 3, the next start steps once on 0, even with no key.
        if (npc.queuedDir >= 0) {
            npc.dir = npc.queuedDir;
            npc.steps = 1;
            npc.queuedDir = -1;
        }
        if (npc.steps == 0) {
            npc.setState((byte) 0);
            return;
        }
        npc.setState((byte) 1);
        npc.face(npc.dir);
        npc.idle = false;
    }

    /**
     * Only a block with no sprite (blockerId < 0) tries a sideways turn. The old heading is stored
     * in queuedDir so the next step resumes it. Returns true only in that case.
     */
    public final boolean onBlocked(final Sprite npc, final int blockerId) {
        byte turnDir = -1;
        if (blockerId < 0 && (turnDir = findOpenTurn(npc)) >= 0) {
            npc.queuedDir = npc.dir;
            npc.dir = turnDir;
            npc.wasBlocked = false;
            npc.face(turnDir);
            return true;
        }
        // Reached only when no turn was taken, so the sprite always stops here.
        if (blockerId >= 0 || turnDir < 0) {
            npc.reversing = false;
            npc.idle = true;
            npc.setState((byte) 0);
        }
        // A blocking sprite with an action scene turns back toward this one, the opposite heading,
        // and runs it.
        if (blockerId >= 0 && GameCanvas.map.findSprite(blockerId).actionScene != null) {
            SceneItem.block(blockerId, (npc.dir + 2) % 4);
        }
        return false;
    }

    public final void onFinish(final Sprite npc) {
        // Only the first finish after a move acts. An event at the sprite's x, y drops any
        // reversal, queued heading and pending key; otherwise SceneItem.advance runs.
        if (!npc.idle) {
            npc.idle = true;
            if (SceneItem.checkEvent(npc.x, npc.y)) {
                npc.reversing = false;
                npc.queuedDir = -1;
                InputState.clearKey();
                return;
            }
            SceneItem.advance();
        }
    }

    // Checks adjacent tiles for a perpendicular escape route when blocked
    private static byte findOpenTurn(final Sprite npc) {
        final short tx = npc.tileX;
        final short ty = npc.tileY;
        int leftTurn = -1;
        int rightTurn = -1;
        // For each heading it checks, on each side, the neighbour tile and the tile diagonally
        // ahead; both must be clear. When both sides are open the larger heading wins: 0 gives 3,
        // 1 gives 2, 2 gives 3 and 3 gives 2.
        switch (npc.dir) {
        case 0:
            if (Collision.isClear(npc, tx - 1, ty) && Collision.isClear(npc, tx - 1, ty - 1)) {
                leftTurn = 3;
            }
            if (Collision.isClear(npc, tx + 1, ty) && Collision.isClear(npc, tx + 1, ty - 1)) {
                rightTurn = 1;
            }
            break;
        case 1:
            if (Collision.isClear(npc, tx, ty - 1) && Collision.isClear(npc, tx + 1, ty - 1)) {
                leftTurn = 0;
            }
            if (Collision.isClear(npc, tx, ty + 1) && Collision.isClear(npc, tx + 1, ty + 1)) {
                rightTurn = 2;
            }
            break;
        case 2:
            if (Collision.isClear(npc, tx + 1, ty) && Collision.isClear(npc, tx + 1, ty + 1)) {
                leftTurn = 1;
            }
            if (Collision.isClear(npc, tx - 1, ty) && Collision.isClear(npc, tx - 1, ty + 1)) {
                rightTurn = 3;
            }
            break;
        case 3:
            if (Collision.isClear(npc, tx, ty + 1) && Collision.isClear(npc, tx - 1, ty + 1)) {
                leftTurn = 2;
            }
            if (Collision.isClear(npc, tx, ty - 1) && Collision.isClear(npc, tx - 1, ty - 1)) {
                rightTurn = 0;
            }
            break;
        }
        if (leftTurn < 0 && rightTurn < 0) {
            return -1;
        }
        return (byte) Math.max(leftTurn, rightTurn);
    }
}
