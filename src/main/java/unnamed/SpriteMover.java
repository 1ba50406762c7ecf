/*
 * Moves a sprite one tile at a time over a shared byte grid, mapTiles, in which each sprite marks
 * its tile with id + 10 and keeps the value it covered. initSprite snaps the sprite to its tile
 * and places that mark. moveSprite, called every update, either advances the current step in
 * pixels or, between steps, runs a pending trigger, asks onMoveStart for new steps and tries the
 * next tile in the facing direction. Subclasses steer movement through onMoveStart, onBlocked and
 * onFinish.
 */
package unnamed;

/**
 * Base class that decides when and how a sprite moves.
 */
public class SpriteMover {
    public GameCanvas game;
    /**
     * Set by canMoveTo to the blocking tile value minus 10, which is a sprite's id when the value
     * is a sprite mark; it is -1 when no blocker was found.
     */
    private int blockerId;
    /**
     * Cleared whenever onMoveStart is asked for steps, and set once InputState.currentKey() is
     * negative. While it is set, the key paired with the facing direction (2, 5, 3, 4 for
     * directions 0 to 3) sets actionPressed.
     */
    private boolean keyHeld;

    public SpriteMover(GameCanvas game) {
        this.game = game;
    }

    /**
     * x, y and the grid from setMap must already be set; x 40 and y 33 give tile (2, 2). Always
     * returns false.
     */
    public boolean initSprite(Sprite sprite) {
        sprite.startTileX = (short) (sprite.x / 16);
        sprite.startTileY = (short) (sprite.y / 16);
        sprite.tileX = sprite.startTileX;
        sprite.tileY = sprite.startTileY;
        sprite.prevTileX = sprite.startTileX;
        sprite.prevTileY = sprite.startTileY;
        sprite.moving = false;
        sprite.restoreAnim = -1;
        sprite.savedTile = sprite.mapTiles[sprite.tileY * sprite.mapWidth + sprite.tileX];
        sprite.mapTiles[sprite.tileY * sprite.mapWidth + sprite.tileX] = (byte) (sprite.id + 10);
        return false;
    }

    public final boolean moveSprite(Sprite sprite) {
        int key;
        // A step ends once stepTimer drops below zero, and onFinish runs before the next decision
        // in the same call.
        if (sprite.moving && --sprite.stepTimer < 0) {
            sprite.moving = false;
            this.onFinish(sprite);
        }

        if (!sprite.moving) {
            // A pending trigger is handled only between steps and takes the whole call, so the
            // sprite does not move that frame.
            if (sprite.triggerPending) {
                this.triggerAction(sprite);
                sprite.triggerPending = false;
                return false;
            }

            if (sprite.restoreAnim != -1) {
                sprite.face(sprite.restoreAnim);
                sprite.restoreAnim = -1;
            }

            sprite.dy = 0;
            sprite.dx = 0;
            blockerId = -1;
            // onMoveStart is asked for more steps only after the previous ones are used up.
            if (sprite.steps <= 0) {
                this.onMoveStart(sprite);
                keyHeld = false;
            }

            if (sprite.steps > 0) {
                sprite.moving = true;
                // At speed 4 the timer starts at 3, so the sprite moves on the decision frame and
                // three more: 4 moves of 4 pixels make 16.
                sprite.stepTimer = (short) (16 / sprite.speed - 1);
                switch (sprite.dir) {
                    case 0:
                        if (this.canMoveTo(sprite, sprite.tileX, sprite.tileY - 1)) {
                            --sprite.tileY;
                            sprite.dy = (short) (-sprite.speed);
                        }
                        break;
                    case 1:
                        if (this.canMoveTo(sprite, sprite.tileX + 1, sprite.tileY)) {
                            ++sprite.tileX;
                            sprite.dx = sprite.speed;
                        }
                        break;
                    case 2:
                        if (this.canMoveTo(sprite, sprite.tileX, sprite.tileY + 1)) {
                            ++sprite.tileY;
                            sprite.dy = sprite.speed;
                        }
                        break;
                    case 3:
                        if (this.canMoveTo(sprite, sprite.tileX - 1, sprite.tileY)) {
                            --sprite.tileX;
                            sprite.dx = (short) (-sprite.speed);
                        }
                }

                if (sprite.dx == 0 && sprite.dy == 0) {
                    // Direction 4 or above, or onBlocked returning false, uses up the step.
                    // onBlocked returning true keeps the step for another try. blockerId is -1
                    // at a map edge.
                    if (sprite.dir >= 4 || !this.onBlocked(sprite, this.blockerId)) {
                        --sprite.steps;
                    }
                } else {
                    // The grid mark moves at the start of the step: the old tile gets its saved
                    // value back, and the destination is reserved before the sprite reaches it.
                    sprite.mapTiles[sprite.prevTileY * sprite.mapWidth + sprite.prevTileX] = (byte) sprite.savedTile;
                    sprite.savedTile = sprite.mapTiles[sprite.tileY * sprite.mapWidth + sprite.tileX];
                    sprite.mapTiles[sprite.tileY * sprite.mapWidth + sprite.tileX] = (byte) (sprite.id + 10);
                    sprite.prevTileX = sprite.tileX;
                    sprite.prevTileY = sprite.tileY;
                    --sprite.steps;
                }
            }
        }

        if (keyHeld) {
            if (!sprite.actionPressed) {
                key = InputState.currentKey();
                switch (sprite.dir) {
                    case 0:
                        if (key == 2) {
                            sprite.actionPressed = true;
                        }
                        break;
                    case 1:
                        if (key == 5) {
                            sprite.actionPressed = true;
                        }
                        break;
                    case 2:
                        if (key == 3) {
                            sprite.actionPressed = true;
                        }
                        break;
                    case 3:
                        if (key == 4) {
                            sprite.actionPressed = true;
                        }
                }
            }
        } else {
            keyHeld = InputState.currentKey() < 0;
        }

        if (sprite.dx == 0 && sprite.dy == 0) {
            return false;
        } else if (16 % sprite.speed != 0) {
            if (sprite.dx != 0) {
                sprite.dx = (short) (sprite.dx * (sprite.stepTimer == 1 ? 6 : 5) / Math.abs(sprite.dx));
            }

            if (sprite.dy != 0) {
                sprite.dy = (short) (sprite.dy * (sprite.stepTimer == 1 ? 6 : 5) / Math.abs(sprite.dy));
            }

            sprite.x += sprite.dx;
            sprite.y += sprite.dy;
            return true;
        } else {
            sprite.x += sprite.dx;
            sprite.y += sprite.dy;
            return true;
        }
    }

    /**
     * Off-grid tiles are refused without changing blockerId, and passable sprites ignore the grid.
     * A tile value of 13 blocks and reports blocker 3.
     */
    public final boolean canMoveTo(Sprite sprite, int tileX, int tileY) {
        if (tileX >= 0 && tileX < sprite.mapWidth && tileY >= 0 && tileY < sprite.mapHeight) {
            if (sprite.passable) {
                return true;
            } else {
                int index = tileY * sprite.mapWidth + tileX;
                // values from 7 up block movement; sprites occupy their tile as id + 10
                if (sprite.mapTiles[index] >= 7) {
                    this.blockerId = sprite.mapTiles[index] - 10;
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Hook for choosing the next moves by setting steps and dir; as given, it leaves steps at
     * zero, so the sprite stays still.
     */
    public void onMoveStart(Sprite sprite) {
    }

    /**
     * Returning true keeps the blocked step for another try; the default gives it up.
     */
    public boolean onBlocked(Sprite sprite, int blockerId) {
        return false;
    }

    public void onFinish(Sprite sprite) {
    }

    /**
     * The facing direction is saved in restoreAnim, so after the sprite turns to turnAnim for the
     * scene, moveSprite turns it back on its next idle call.
     */
    public final void triggerAction(Sprite sprite) {
        sprite.restoreAnim = sprite.dir;
        sprite.face(sprite.turnAnim);
        this.game.startScene(sprite.actionScene, false);
    }
}
