/*
 * Holds one tile map with its sprites, camera offset, encounter table and tile animations, and
 * draws it through two alternating screen buffers. load parses a map record from the given stream
 * plus a tile block from /mapdata.bin, builds the map's sprites and the player, then unloads
 * images the new map does not use and loads the ones it does. Each frame, update advances tile
 * animations, the camera (a transition pan or following the player) and every sprite. paint then
 * builds the background in the current buffer, reusing the previous one when the view moved by at
 * most one tile, and layers decals, sorted sprites, overlay tiles, clouds and menu icons over it.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameMap extends BaseLayer {
    public int mapId;
    public String mapPicName = "";
    public int width;
    public int height;
    public int layerCount;
    /**
     * Base layer, width * height bytes in row order; a value above zero is a frame of the map
     * picture, zero draws nothing.
     */
    public byte[] tiles;
    /**
     * Drawn over the sprites; it exists only when the tile block declares more than two layers,
     * and stays null otherwise.
     */
    public byte[] overlayTiles;
    /**
     * Third layer, given to every sprite through setMap; it is also the layer setTile writes for
     * any type other than 0 or 1.
     */
    public byte[] topTiles;
    /**
     * One byte array per animated tile: element 0 is the number of updates each frame lasts, and
     * the rest are the frames cycled through.
     */
    private Vector animSequences = new Vector();
    /**
     * Slot j + 1 receives the current frame of sequence j on each update; slot 0 is never written
     * here.
     */
    public byte[] animTable;
    private Object[] spawnRules;
    /**
     * Element 0 is the default encounter id, followed by four shorts per enemy: its id, then its
     * weights for fights of one, two and three enemies. Null when the map has no encounters.
     */
    public short[] spawnData;
    /**
     * spawnWeights[n - 1][i] is enemy i's percentage weight in a fight of n enemies, copied from
     * spawnData.
     */
    private byte[][] spawnWeights;
    /**
     * Counts down once per tryEncounter call; an encounter fires once the value is already below
     * zero.
     */
    public int encounterTimer;
    public boolean hasClouds;
    public short[] spritePositions;
    public Object[] events;
    /**
     * Names of images this map has loaded into ImageCache; load compares it with the next map's
     * needs to unload the rest.
     */
    public Vector loadedImages = new Vector();
    public Vector sprites = new Vector();
    /**
     * Screen position of the map's top-left pixel: centred when the map is smaller than the
     * screen, otherwise kept between screen size minus map size and zero.
     */
    public int offsetX;
    public int offsetY;
    public Sprite playerSprite;
    /**
     * True while a startTransition pan runs; during it, update moves the view toward the target
     * instead of following the player.
     */
    private boolean scrolling;
    /**
     * Largest pixel step per update on the longer axis of the pan; zero or less jumps to the
     * target in one update.
     */
    private int scrollLimit;
    /**
     * Rebuilt on every paint to hold the visible sprites in drawing order.
     */
    private Vector drawQueue = new Vector();
    private int frameCounter;
    private int targetX;
    private int targetY;
    /**
     * Distance left to the target at the previous pan step; if a step leaves it unchanged,
     * clamping has stopped progress and the pan ends.
     */
    private int lastDx;
    private int lastDy;
    /**
     * Visible tile window computed by drawCached, with exclusive end bounds; drawTileLayer uses it
     * for both the base and overlay layers.
     */
    private int tileLeft;
    private int tileRight;
    private int tileTop;
    private int tileBottom;
    /**
     * Offsets the current background buffer was drawn at; their difference from offsetX and
     * offsetY is how far the previous image must be shifted.
     */
    private int prevOffsetX;
    private int prevOffsetY;
    /**
     * Forces drawCached to redraw every visible base tile instead of shifting the previous frame.
     */
    public boolean dirty = true;
    /**
     * Index into GameUtil.bufferImages and bufferGraphics of the buffer being drawn this frame;
     * the other one holds the previous frame.
     */
    private int bufferIndex = 0;
    private CloudLayer[] clouds = new CloudLayer[20];

    public GameMap(GameCanvas game) {
        super(game);
    }

    /**
     * Only a full reset acts: it restarts tile animations and makes the next paint redraw the base
     * layer into buffer 0.
     */
    public final void reset(boolean full) {
        if (full) {
            bufferIndex = 0;
            frameCounter = 0;
            dirty = true;
        }
    }

    /**
     * The stream must be positioned at the map record: picture index, tile block index, spawn
     * data, clouds flag, spawn rules, events, then the sprite records. Any exception stops parsing
     * silently, but the image swap and encounter setup below still run. atX, atY and dir place the
     * player.
     */
    public final void load(DataInputStream in, int mapId, int atX, int atY, int dir) {
        // Dropping the old map's arrays before gc lets their memory be reclaimed before the new
        // ones are allocated.
        this.sprites.removeAllElements();
        this.animSequences.removeAllElements();
        this.events = null;
        this.spawnRules = null;
        this.topTiles = null;
        this.overlayTiles = null;
        this.tiles = null;
        Runtime.getRuntime().gc();
        this.mapId = mapId;
        Vector usedImages = new Vector();

        try {
            int picIndex;
            // Index zero leaves mapPicName as it was and adds no picture to usedImages.
            if ((picIndex = in.readUnsignedByte()) > 0) {
                this.mapPicName = "mappic_" + picIndex;
                usedImages.addElement(this.mapPicName);
            }

            // The next byte is passed to openResource on /mapdata.bin, and loadTiles reads the
            // dimensions and layers from the resulting resourceStream.
            GameUtil.openResource("/mapdata.bin", in.readUnsignedByte());
            this.loadTiles(GameUtil.resourceStream);
            GameUtil.closeResource();
            Runtime.getRuntime().gc();
            this.spawnData = GameUtil.readShortArray(in);

            int i;
            if (this.spawnData != null) {
                // With spawnData of length 9 there are two enemies: spawnWeights[0] = {data[2],
                // data[6]}, [1] = {data[3], data[7]}, [2] = {data[4], data[8]}.
                this.spawnWeights = new byte[3][(this.spawnData.length - 1) / 4];

                for (i = 0; i < this.spawnWeights[0].length; ++i) {
                    this.spawnWeights[0][i] = (byte) this.spawnData[i * 4 + 2];
                    this.spawnWeights[1][i] = (byte) this.spawnData[i * 4 + 3];
                    this.spawnWeights[2][i] = (byte) this.spawnData[i * 4 + 4];
                }
            }

            this.hasClouds = in.readBoolean();
            this.spawnRules = loadSpawnRules(in);
            this.events = GameUtil.readObjectArray(in);
            int spriteCount = in.readInt();
            // Each sprite record becomes a sprite. spritePositions keeps its x and y pair.
            this.spritePositions = new short[spriteCount * 2];

            for (i = 0; i < spriteCount; ++i) {
                byte spriteId = in.readByte();
                String spriteName = GameUtil.readString(in);
                short spriteX = in.readShort();
                this.spritePositions[i * 2] = spriteX;
                short spriteY = in.readShort();
                this.spritePositions[i * 2 + 1] = spriteY;
                byte spriteDir = in.readByte();
                byte triggerType = in.readByte();
                byte speed = in.readByte();
                byte animSpeed = in.readByte();
                Animation anim = ImageCache.loadAnimation(GameUtil.readString(in));
                // Sprite image names get the sprite_ prefix and are queued in usedImages, so the
                // loop after parsing loads them from /sprite.bin.
                String imageName = "sprite_" + GameUtil.readString(in);
                usedImages.addElement(imageName);
                SpriteMover mover = ImageCache.loadMover(GameUtil.readString(in));
                Trigger trigger = GameUtil.readTrigger(in);
                byte flags = in.readByte();
                Object[] actionScene = GameUtil.readObjectArray(in);
                Sprite sprite = new Sprite(spriteId, spriteName, spriteX, spriteY, spriteDir, triggerType, speed, animSpeed, anim, imageName, mover, trigger, flags, actionScene);
                // Each sprite gets the map size and topTiles before it is stored.
                sprite.setMap(this.width, this.height, this.topTiles);
                this.sprites.addElement(sprite);
            }

            // The player's image is always added to usedImages, so the cleanup below keeps it.
            usedImages.addElement(ExitPrompt.playerImageKey);
            // The player is built last, with id 0, the name of the first scene item, the entry
            // point atX, atY and the manual mover. paint, tryEncounter and setPlayerSprite reach a
            // sprite with id 0 through findSprite(0).
            Sprite player = new Sprite((byte) 0, ((SceneItem) ExitPrompt.sceneItems.elementAt(0)).name, atX, atY, (byte) dir, (byte) 0, ExitPrompt.playerSpeed, (byte) 2, ImageCache.loadAnimation(ExitPrompt.playerAnimName), ExitPrompt.playerImageKey, ImageCache.loadMover("manual"), null, (byte) 0, null);
            player.setMap(this.width, this.height, this.topTiles);
            player.isPlayer = true;
            this.sprites.addElement(player);
            this.playerSprite = player;
            // This needs playerSprite and the map size from loadTiles; it pulls the view onto the
            // player at once, within the map edges.
            this.centerOnPlayer();
            in.close();
        } catch (Exception e) {
        }

        Runtime.getRuntime().gc();

        int imageKey;
        // Unload images of the previous map that this one does not use. The index is stepped back
        // after each removal so the element that moves into its slot is not skipped.
        for (imageKey = 0; imageKey < this.loadedImages.size(); ++imageKey) {
            if (usedImages.indexOf(this.loadedImages.elementAt(imageKey)) == -1) {
                ImageCache.unloadImage((String) this.loadedImages.elementAt(imageKey));
                this.loadedImages.removeElementAt(imageKey--);
            }
        }

        Runtime.getRuntime().gc();
        // Encounter data is loaded only for maps with a spawn table and cleared otherwise.
        if (this.spawnData != null) {
            WorldLoader.loadEncounters();
        } else {
            WorldLoader.clearEncounters();
        }

        Runtime.getRuntime().gc();

        String imageName;
        // Every used image goes through loadSheet: map pictures from /mappic.bin with 16 by 16
        // arguments, all other names from /sprite.bin with 26 by 50. Each name is recorded once in
        // loadedImages.
        for (imageKey = 0; imageKey < usedImages.size(); ++imageKey) {
            if ((imageName = (String) usedImages.elementAt(imageKey)).indexOf("mappic") > -1) {
                ImageCache.loadSheet("/mappic.bin", imageName, 16, 16);
            } else {
                ImageCache.loadSheet("/sprite.bin", imageName, 26, 50);
            }

            if (this.loadedImages.indexOf(imageName) == -1) {
                this.loadedImages.addElement(imageName);
            }
        }

        Runtime.getRuntime().gc();
        // A new map starts with a fresh encounter countdown, restarted animations and a full
        // background redraw, and ExitPrompt.transitioning is cleared.
        this.resetEncounterTimer();
        this.bufferIndex = 0;
        this.frameCounter = 0;
        this.dirty = true;
        ExitPrompt.transitioning = false;
    }

    /**
     * Reads two int dimensions and a layer count byte, then width * height bytes per layer: base,
     * overlay only when the count exceeds 2, and top. An animation block and the cloud layers
     * follow. An exception leaves the later fields unset.
     */
    private void loadTiles(DataInputStream stream) {
        try {
            this.width = stream.readInt();
            this.height = stream.readInt();
            this.layerCount = stream.readByte();
            int size = this.width * this.height;
            this.tiles = new byte[size];
            stream.readFully(this.tiles, 0, size);
            if (this.layerCount > 2) {
                this.overlayTiles = new byte[size];
                stream.readFully(this.overlayTiles, 0, size);
            }

            this.topTiles = new byte[size];
            stream.readFully(this.topTiles, 0, size);
            byte animCount;
            if ((animCount = stream.readByte()) > 0) {
                this.animSequences.removeAllElements();
                this.animTable = new byte[animCount + 1];

                for (int i = 0; i < animCount; ++i) {
                    // The count byte n is not stored; n + 1 bytes follow, a timing byte kept in
                    // seq[0] and n frames. The bytes 3, 4, a, b, c give seq = {4, a, b, c}.
                    byte[] seq = new byte[stream.readByte() + 1];

                    for (int j = 0; j < seq.length; ++j) {
                        seq[j] = stream.readByte();
                    }

                    this.animSequences.addElement(seq);
                }
            }

            stream.close();
            ImageCache.loadImage("/other/68.png", "cloud");

            // All 20 cloud layers are rebuilt for the new map size, each given its index.
            for (int idx = 0; idx < this.clouds.length; ++idx) {
                this.clouds[idx] = new CloudLayer(ImageCache.getImage("cloud"), this.width, this.height, idx);
            }

        } catch (Exception e) {
        }
    }

    /**
     * GameUtil.split on '$' and '#' gives one String array per rule. Its first field is split into
     * x,y pairs stored as short[2] conditions, and its second is split on ';' and ' ' into the
     * destination data. A null or empty string gives null. A non-numeric pair throws out to load's
     * catch, ending the parse there.
     */
    private static Object[] loadSpawnRules(DataInputStream stream) {
        String rules;
        if ((rules = GameUtil.readString(stream)) != null && rules.length() > 0) {
            Object[] parts;
            Object[] spawnRules = new Object[(parts = GameUtil.split(rules, '$', '#')).length];

            for (int i = 0; i < spawnRules.length; ++i) {
                Object[] positions;
                Object[] conditions = new Object[(positions = GameUtil.split(((String[]) parts[i])[0], '/', ',')).length];

                for (int j = 0; j < positions.length; ++j) {
                    String[] pos = (String[]) positions[j];
                    short[] condition = new short[2];
                    condition[0] = (short) Integer.parseInt(pos[0]);
                    condition[1] = (short) Integer.parseInt(pos[1]);
                    conditions[j] = condition;
                }

                Object[] dest = GameUtil.split(((String[]) parts[i])[1], ';', ' ');
                spawnRules[i] = new SpawnRule(conditions, dest);
            }

            return spawnRules;
        } else {
            return null;
        }
    }

    /**
     * Rules are checked in the order they were read, and the first non-null matchSpawn result is
     * returned; the result is null when none match or the map has no rules.
     */
    public final Object[] findSpawn(int tileX, int tileY) {
        Object[] result;
        if (this.spawnRules != null) {
            for (int i = 0; i < this.spawnRules.length; ++i)
                if ((result = ((SpawnRule) this.spawnRules[i]).matchSpawn(tileX, tileY)) != null) {
                    return result;
                }
        }

        return null;
    }

    /**
     * Change the image of the player sprite.
     *
     * @param imageName new image name
     */
    public final void setPlayerSprite(String imageName) {
        Sprite player;
        if ((player = this.findSprite(0)) != null) {
            player.imageName = imageName;
            // The sheet is loaded only if this map has not loaded it already, and it is recorded
            // so the next load can unload it.
            if (this.loadedImages.indexOf(imageName) == -1) {
                ImageCache.loadSheet("/sprite.bin", imageName, 26, 50);
                this.loadedImages.addElement(imageName);
            }
        }

    }

    /**
     * Restarts the countdown at 18 plus GameUtil.randomInt(8).
     */
    public final void resetEncounterTimer() {
        encounterTimer = GameUtil.randomInt(8) + 18;
    }

    /**
     * Ignored while a pan is running. It drops playerSprite, so after the pan ends the view stays
     * put until the next load assigns the player again. transitionCount goes up here and back down
     * when update sees stepScroll finish.
     */
    public final void startTransition(int targetX, int targetY, int scrollSpeed) {
        if (!this.scrolling) {
            this.targetX = targetX;
            this.targetY = targetY;
            this.scrollLimit = scrollSpeed;
            this.playerSprite = null;
            this.scrolling = true;
            ++ExitPrompt.transitionCount;
        }
    }

    /**
     * A sprite already in the list is not added twice.
     */
    public final void addSprite(Sprite sprite) {
        if (this.sprites.indexOf(sprite) < 0) {
            this.sprites.addElement(sprite);
        }
    }

    /**
     * Only the first sprite with the id is released and removed; an unknown id does nothing.
     */
    public final void removeSprite(int id) {
        Sprite sprite;
        if ((sprite = this.findSprite(id)) != null) {
            sprite.release();
            this.sprites.removeElementAt(this.sprites.indexOf(sprite));
        }

    }

    /**
     * Linear search; the first sprite with a matching id wins, and the result is null if none
     * matches.
     */
    public final Sprite findSprite(int id) {
        for (int idx = 0; idx < this.sprites.size(); ++idx) {
            Sprite sprite;
            if ((sprite = (Sprite) this.sprites.elementAt(idx)).id == id) {
                return sprite;
            }
        }

        return null;
    }

    public final void setSpritesPaused(boolean paused) {
        for (int idx = 0; idx < this.sprites.size(); ++idx) {
            ((Sprite) this.sprites.elementAt(idx)).paused = paused;
        }

    }

    /**
     * Runs only on maps with spawnData. Because the test is timer-- < 0, a timer of 18 fires on
     * the 20th call. A roll below 29 gives one enemy, 29 to 68 two, and 69 or more three.
     */
    public final void tryEncounter() {
        if (this.spawnData != null && this.encounterTimer-- < 0) {
            this.resetEncounterTimer();
            int numEnemies = 1;
            int roll;
            if ((roll = GameUtil.randomInt(100)) >= 29) {
                numEnemies = 2;
            }

            if (roll >= 69) {
                numEnemies = 3;
            }

            // args holds fight, 1, 1, the encounter id, the enemy count, then one enemy id per
            // slot.
            String[] args;
            (args = new String[numEnemies + 5])[0] = "fight";
            args[1] = "1";
            args[2] = "1";
            int encounterId;
            // A nonzero id from ExitPrompt.getEncounterId replaces the map's default in
            // spawnData[0].
            if ((encounterId = ExitPrompt.getEncounterId()) == 0) {
                args[3] = String.valueOf(this.spawnData[0]);
            } else {
                args[3] = String.valueOf(encounterId);
            }

            args[4] = String.valueOf(numEnemies);
            byte[] weights = this.spawnWeights[numEnemies - 1];

            // Each enemy is picked by cumulative weights: with weights {30, 70}, a roll of 25
            // picks the first enemy and 50 the second. A roll above the total leaves that slot
            // null.
            for (int i = 0; i < numEnemies; ++i) {
                roll = GameUtil.randomInt(100);
                int sum = 0;

                for (int j = 0; j < weights.length; ++j) {
                    sum += weights[j];
                    if (roll <= sum) {
                        args[i + 5] = String.valueOf(this.spawnData[j * 4 + 1]);
                        break;
                    }
                }
            }

            // Keys and the action flag of sprite 0 are cleared before the fight starts, so input
            // from this frame does not carry over.
            InputState.clearKeys();
            this.findSprite(0).actionPressed = false;
            ExitPrompt.startFight(args, false);
        }
    }

    /**
     * Records the old offsets in prevOffsetX and prevOffsetY, then moves by dx and dy. An axis
     * whose map size fits the screen is centred: 10 tiles (160 px) on a 240 px screen gives 40.
     * Otherwise the offset is kept between screen minus map size and 0, so no space shows past the
     * map edges.
     */
    private void clampScroll(int dx, int dy) {
        int screenW = Display.screenWidth;
        int screenH = Display.screenHeight;
        this.prevOffsetX = this.offsetX;
        this.prevOffsetY = this.offsetY;
        int mapPixelW;
        if ((mapPixelW = this.width * 16) <= screenW) {
            this.offsetX = (screenW - mapPixelW) / 2;
        } else {
            this.offsetX += dx;
            if (this.offsetX > 0) {
                this.offsetX = 0;
            }

            if (this.offsetX + mapPixelW < screenW) {
                this.offsetX = screenW - mapPixelW;
            }
        }

        int mapPixelH;
        if ((mapPixelH = this.height * 16) <= screenH) {
            this.offsetY = (screenH - mapPixelH) / 2;
        } else {
            this.offsetY += dy;
            if (this.offsetY > 0) {
                this.offsetY = 0;
            }

            if (this.offsetY + mapPixelH < screenH) {
                this.offsetY = screenH - mapPixelH;
            }

        }
    }

    /**
     * Moves the view so the player's point (x + 13, y + 9) sits at mid-screen, as far as
     * clampScroll allows. 13 and 25 are half of the 26 and 50 passed to loadSheet for sprite
     * sheets.
     */
    private void centerOnPlayer() {
        int dx = Display.screenWidth / 2 - this.offsetX - this.playerSprite.x - 13;
        int dy = Display.screenHeight / 2 - this.offsetY - this.playerSprite.y - 25 + 16;
        if (dx != 0 || dy != 0) {
            this.clampScroll(dx, dy);
        }

    }

    /**
     * Returns true when the pan is finished. With a positive limit the longer axis moves at most
     * scrollLimit and the other axis in proportion: dx 40, dy -10 and limit 8 give a step of 8,
     * -2.
     */
    private boolean stepScroll() {
        int dx = Display.screenWidth / 2 - this.offsetX - this.targetX;
        int dy = Display.screenHeight / 2 - this.offsetY - this.targetY;
        if (this.scrollLimit > 0) {
            // Both zero means the target is reached. An unchanged distance means clamping blocked
            // the last step, which also ends the pan. This early return also keeps the divisions
            // below from dividing by zero.
            if (this.lastDx == dx && this.lastDy == dy || dx == 0 && dy == 0) {
                return true;
            }

            int stepX;
            int stepY;
            if (Math.abs(dx) >= Math.abs(dy)) {
                stepX = Math.abs(dx) > this.scrollLimit ? GameUtil.sign(dx) * this.scrollLimit : dx;
                stepY = dy * stepX / dx;
            } else {
                stepY = Math.abs(dy) > this.scrollLimit ? GameUtil.sign(dy) * this.scrollLimit : dy;
                stepX = dx * stepY / dy;
            }

            this.clampScroll(stepX, stepY);
            this.lastDx = dx;
            this.lastDy = dy;
            return false;
        } else {
            // Without a limit the whole distance is applied at once and the pan ends.
            this.clampScroll(dx, dy);
            return true;
        }
    }

    /**
     * Type 0 writes the base layer and, for a tile above zero, also draws it straight into the
     * current buffer. Type 1 writes overlayTiles and any other type writes topTiles. Every type
     * sets dirty, so the next paint redraws the background fully.
     */
    public final void setTile(int type, int x, int y, int tile) {
        byte[] map;
        switch (type) {
            case 0:
                map = this.tiles;
                if (tile > 0) {
                    int screenX = this.offsetX + (x * 16);
                    int screenY = this.offsetY + (y * 16);
                    ImageCache.getImage(this.mapPicName)
                            .draw(GameUtil.bufferGraphics[this.bufferIndex], tile, screenX, screenY);
                }
                break;
            case 1:
                map = this.overlayTiles;
                break;
            default:
                map = this.topTiles;
        }

        map[y * this.width + x] = ((byte) tile);
        this.dirty = true;
    }

    /**
     * Draws base tiles from start to end - 1 along one row (horizontal, where fixed is the row) or
     * one column (where fixed is the column). drawCached uses it for the edges uncovered by a
     * shift.
     */
    private void drawTileRange(Graphics g, FrameImage mapImage, boolean horizontal, int start, int end, int fixed) {
        int offset = fixed * 16;

        for (int i = start; i < end; ++i) {
            byte mapIndex;
            int drawX;
            int drawY;
            if (horizontal) {
                mapIndex = this.tiles[fixed * this.width + i];
                drawX = this.offsetX + (i * 16);
                drawY = this.offsetY + offset;
            } else {
                mapIndex = this.tiles[i * this.width + fixed];
                drawX = this.offsetX + offset;
                drawY = this.offsetY + (i * 16);
            }

            if (mapIndex > 0) {
                mapImage.draw(g, mapIndex, drawX, drawY);
            }
        }

    }

    /**
     * Draws the visible window of a layer, advancing screen coordinates along with the tile
     * indices; the window is whatever drawCached computed most recently.
     */
    private void drawTileLayer(Graphics g, FrameImage mapImage, byte[] layerBuffer) {
        int screenY = this.offsetY + this.tileTop * 16;

        for (int row = this.tileTop; row < this.tileBottom; ++row) {
            int startX = this.offsetX + (this.tileLeft * 16);
            int rowOffset = row * this.width;

            for (int col = this.tileLeft; col < this.tileRight; ++col) {
                byte tileIndex;
                if ((tileIndex = layerBuffer[rowOffset + col]) > 0) {
                    mapImage.draw(g, tileIndex, startX, screenY);
                }

                startX += 16;
            }

            screenY += 16;
        }
    }

    public final void update() {
        byte[] seq;
        int j;
        // Each sequence shows frame (frameCounter / seq[0]) mod (length - 1) + 1: seq = {4, a, b,
        // c} at frameCounter 9 gives 2 % 3 + 1 = 3, which is frame c.
        if (this.animTable != null) {
            for (j = 0; j < this.animSequences.size(); ++j) {
                seq = (byte[]) this.animSequences.elementAt(j);
                this.animTable[j + 1] = seq[this.frameCounter / seq[0] % (seq.length - 1) + 1];
            }
        }

        ++this.frameCounter;
        // A pan takes over the camera; following the player happens only while playerSprite is
        // set.
        if (this.scrolling) {
            if (this.stepScroll()) {
                this.scrolling = false;
                --ExitPrompt.transitionCount;
            }
        } else if (this.playerSprite != null) {
            this.centerOnPlayer();
        }

        for (j = 0; j < this.sprites.size(); ++j) {
            ((Sprite) this.sprites.elementAt(j)).update();
        }
    }

    public final void paint(Graphics g) {
        int screenW = Display.screenWidth;
        int screenH = Display.screenHeight;
        FrameImage mapImage = ImageCache.getImage(this.mapPicName);
        // otherIdx is the buffer painted last frame; drawCached shifts its image into the current
        // buffer.
        int otherIdx = (this.bufferIndex + 1) % 2;
        this.drawCached(g, screenW, screenH, 16, mapImage, otherIdx);
        // decals is a flat list of four Integers per entry: a key, a face id, and a tile x and y.
        // Keys up to 50 are drawn under the sprites, and larger ones over the overlay.
        Vector decals = ExitPrompt.decals;
        // Faces cycle through frames 0, 1 and 2, changing every third update.
        int frameIdx = this.frameCounter / 3 % 3;

        int idx;
        int face;
        int faceX;
        int faceY;
        for (idx = 0; idx < decals.size(); idx += 4) {
            if ((Integer) decals.elementAt(idx) <= 50) {
                face = (Integer) decals.elementAt(idx + 1);
                faceX = (Integer) decals.elementAt(idx + 2);
                faceY = (Integer) decals.elementAt(idx + 3);
                // Each face is centred horizontally on its tile, with its bottom on the tile's
                // bottom edge.
                FrameImage faceImage = FaceCache.getFace(face);
                faceImage.draw(g, frameIdx, this.offsetX + faceX * 16 - (faceImage.getWidth() - 16) / 2, this.offsetY + faceY * 16 + 16 - faceImage.getHeight());
            }
        }

        this.drawQueue.removeAllElements();

        Sprite sprite;
        int sprW;
        int sprH;
        // Only sprites overlapping the screen are queued. Each is centred horizontally on x + 8
        // and bottom-aligned 16 pixels below y.
        for (idx = 0; idx < this.sprites.size(); ++idx) {
            sprite = (Sprite) this.sprites.elementAt(idx);
            FrameImage sprImage;
            sprW = (sprImage = ImageCache.getImage(sprite.imageName)).getWidth();
            sprH = sprImage.getHeight();
            int screenX = this.offsetX + sprite.x + sprite.offsetX - (sprW - 16) / 2;
            int screenY = this.offsetY + sprite.y + sprite.offsetY - sprH + 16;
            if (screenX > -sprW && screenX < screenW && screenY > -sprH && screenY < screenH) {
                int pos;
                Sprite other;
                // Insertion sort: the scan passes every queued sprite that should draw first.
                // Non-passable sprites come first in rising y order, and passable ones come after
                // all of them in rising x order. Equal keys keep arrival order, so later sprites
                // draw on top.
                for (pos = 0; pos < this.drawQueue.size() && ((other = (Sprite) this.drawQueue.elementAt(pos)).passable || sprite.passable || other.y <= sprite.y) && (!other.passable || !sprite.passable || other.x <= sprite.x) && (!other.passable || sprite.passable); ++pos) {
                }

                this.drawQueue.insertElementAt(sprite, pos);
            }
        }

        for (idx = 0; idx < this.drawQueue.size(); ++idx) {
            ((Sprite) this.drawQueue.elementAt(idx)).paint(g, this.offsetX, this.offsetY);
        }

        // Overlay tiles cover the sprites and the low decals.
        if (this.overlayTiles != null) {
            this.drawTileLayer(g, mapImage, this.overlayTiles);
        }

        for (idx = 0; idx < decals.size(); idx += 4) {
            if ((Integer) decals.elementAt(idx) > 50) {
                face = (Integer) decals.elementAt(idx + 1);
                faceX = (Integer) decals.elementAt(idx + 2);
                faceY = (Integer) decals.elementAt(idx + 3);
                FrameImage faceImage = FaceCache.getFace(face);
                faceImage.draw(g, frameIdx, this.offsetX + faceX * 16 - (faceImage.getWidth() - 16) / 2, this.offsetY + faceY * 16 + 16 - faceImage.getHeight());
            }
        }

        // Clouds draw over everything except the menu icons.
        if (ExitPrompt.showClouds) {
            for (idx = 0; idx < this.clouds.length; ++idx) {
                this.clouds[idx].draw(g, this.offsetX, this.offsetY);
            }
        }

        Sprite player;
        // Menu icons appear only when sprite 0 is the player and is paused. Config.swapKeys and
        // Display.mirrored decide which frames go in which bottom corner.
        if ((player = this.findSprite(0)) != null && player.paused && player.isPlayer) {
            FrameImage menuIcon = ImageCache.getImage("menuicon");
            if (Config.swapKeys) {
                if (Display.mirrored) {
                    menuIcon.draw(g, 0, 0, Display.screenHeight - menuIcon.getHeight());
                    menuIcon.draw(g, 1, Display.screenWidth - menuIcon.getWidth(), Display.screenHeight - menuIcon.getHeight());
                } else {
                    menuIcon.draw(g, 1, 0, Display.screenHeight - menuIcon.getHeight());
                    menuIcon.draw(g, 0, Display.screenWidth - menuIcon.getWidth(), Display.screenHeight - menuIcon.getHeight());
                }
            } else if (Display.mirrored) {
                menuIcon.draw(g, 1, Display.screenWidth - menuIcon.getWidth(), Display.screenHeight - menuIcon.getHeight());
            } else {
                menuIcon.draw(g, 1, 0, Display.screenHeight - menuIcon.getHeight());
            }
        }

        // Leaves the clip covering the whole screen for any drawing that follows.
        g.setClip(0, 0, screenW, screenH);
        // The buffer just built becomes the previous frame for the next paint.
        this.bufferIndex = otherIdx;
    }

    /**
     * When ExitPrompt.overlay is set, it draws instead of the map and the result is true.
     * Otherwise the background goes to the current buffer, which is then copied to g, and false is
     * returned. Nothing is drawn if either buffer image is missing.
     */
    private boolean drawCached(Graphics g, int width, int height, int step, FrameImage image, int otherIndex) {
        if (ExitPrompt.overlay == null) {
            if (GameUtil.bufferImages[0] != null && GameUtil.bufferImages[1] != null) {
                Graphics buffGraphics = GameUtil.bufferGraphics[this.bufferIndex];
                // The buffer is cleared to black first, so any strip a shift leaves uncovered
                // stays black until its tiles are redrawn.
                buffGraphics.setClip(0, 0, width, height);
                buffGraphics.setColor(0);
                buffGraphics.fillRect(0, 0, width, height);
                if (image != null) {
                    // With offsetX -100, step 16, width 30 and a 240 px screen, tileLeft is 6 and
                    // tileRight is 30 - (24 * 16 - 240) / 16 + 1 = 22, so columns 6 to 21 are
                    // drawn.
                    this.tileLeft = (0 - this.offsetX) / step;
                    if (this.tileLeft < 0) {
                        this.tileLeft = 0;
                    }

                    this.tileRight = this.width - ((this.width - this.tileLeft) * step - width) / step + 1;
                    if (this.tileRight > this.width) {
                        this.tileRight = this.width;
                    }

                    this.tileTop = (0 - this.offsetY) / step;
                    if (this.tileTop < 0) {
                        this.tileTop = 0;
                    }

                    this.tileBottom = this.height - ((this.height - this.tileTop) * step - height) / step + 1;
                    if (this.tileBottom > this.height) {
                        this.tileBottom = this.height;
                    }

                    // A move of more than one tile cannot be patched from the old frame, so a full
                    // redraw is forced.
                    if (Math.abs(this.prevOffsetX - this.offsetX) > step || Math.abs(this.prevOffsetY - this.offsetY) > step) {
                        this.dirty = true;
                    }

                    if (this.dirty) {
                        this.drawTileLayer(buffGraphics, image, this.tiles);
                        this.dirty = false;
                    } else {
                        int dx = this.offsetX - this.prevOffsetX;
                        int dy = this.offsetY - this.prevOffsetY;
                        // Reuse the previous frame shifted by the scroll delta, then redraw the exposed edges
                        buffGraphics.drawImage(GameUtil.bufferImages[otherIndex], dx, dy, 0);
                        // A shift of up to one tile at an unaligned offset can expose parts of two
                        // columns or rows, so both are redrawn. Moving left (dx < 0) uncovers the
                        // right edge and moving right uncovers the left edge; rows work the same
                        // way.
                        if (dx < 0) {
                            this.drawTileRange(buffGraphics, image, false, this.tileTop, this.tileBottom, this.tileRight - 1);
                            this.drawTileRange(buffGraphics, image, false, this.tileTop, this.tileBottom, this.tileRight - 2);
                        }

                        if (dx > 0) {
                            this.drawTileRange(buffGraphics, image, false, this.tileTop, this.tileBottom, this.tileLeft);
                            this.drawTileRange(buffGraphics, image, false, this.tileTop, this.tileBottom, this.tileLeft + 1);
                        }

                        if (dy < 0) {
                            this.drawTileRange(buffGraphics, image, true, this.tileLeft, this.tileRight, this.tileBottom - 1);
                            this.drawTileRange(buffGraphics, image, true, this.tileLeft, this.tileRight, this.tileBottom - 2);
                        }

                        if (dy > 0) {
                            this.drawTileRange(buffGraphics, image, true, this.tileLeft, this.tileRight, this.tileTop);
                            this.drawTileRange(buffGraphics, image, true, this.tileLeft, this.tileRight, this.tileTop + 1);
                        }
                    }

                    // Recorded here so the next frame's shift is measured from this frame; when
                    // the map image is null these are left unchanged.
                    this.prevOffsetX = this.offsetX;
                    this.prevOffsetY = this.offsetY;
                }

                g.drawImage(GameUtil.bufferImages[this.bufferIndex], 0, 0, 0);
                return false;
            } else {
                return false;
            }
        } else {
            ExitPrompt.overlay.draw(g, this.offsetX, this.offsetY);
            return true;
        }
    }
}
