package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A figure on the map: the player (id 0) or a sprite of the map record. x and y are pixels, tiles
 * are 16 pixels. Its mover decides when and where it steps.
 */
public final class Sprite {
    public byte id;
    public String name;
    public short x;
    public short y;
    // Heading: 0 up, 1 right, 2 down, 3 left; 4 marks a timed wait.
    public byte dir;
    public byte defaultDir;
    public byte triggerType;
    public byte speed;
    public byte animSpeed;
    public Animation anim;
    public String imageName;
    public SpriteMover mover;
    public Trigger commands;
    public boolean passable;
    public boolean auto;
    public Object[] actionScene;

    public boolean isPlayer;
    public boolean paused;
    public boolean free;
    public boolean finished;
    public int offsetX;
    public int offsetY;

    public byte[] mapTiles;
    public int mapWidth;
    public int mapHeight;
    public short startTileX;
    public short startTileY;
    public short tileX;
    public short tileY;
    public short prevTileX;
    public short prevTileY;
    public short savedTile;

    public boolean moving;
    public short stepTimer;
    public byte steps;
    public short dx;
    public short dy;
    public int restoreAnim;
    public int turnAnim;
    public boolean triggerPending;
    public boolean actionPressed;

    public boolean turnQueued;
    public boolean idle;
    public boolean reversing;
    public byte queuedDir;
    public boolean wasBlocked;

    private int facing;
    private byte state;
    private int animStep;
    private int animTimer;

    /**
     * flags: bit 0 passable, bit 1 auto (the sprite faces the way its script moves it).
     */
    public Sprite(byte id, String name, int x, int y, byte dir, byte triggerType, byte speed, byte animSpeed,
            Animation anim, String imageName, SpriteMover mover, Trigger commands, byte flags, Object[] actionScene) {
        this.id = id;
        this.name = name;
        this.x = (short) x;
        this.y = (short) y;
        this.dir = dir;
        this.defaultDir = dir;
        this.triggerType = triggerType;
        this.speed = speed;
        this.animSpeed = animSpeed;
        this.anim = anim;
        this.imageName = imageName;
        this.mover = mover;
        this.commands = commands;
        this.passable = (flags & 1) != 0;
        this.auto = (flags & 2) != 0;
        this.actionScene = actionScene;
        this.face(dir);
    }

    public void setMap(int width, int height, byte[] tiles) {
        this.mapWidth = width;
        this.mapHeight = height;
        this.mapTiles = tiles;
        this.mover.initSprite(this);
    }

    // A paused sprite stands still unless it is free. Walking frames change every animSpeed frames.
    public void update() {
        if (!this.paused || this.free) {
            this.mover.moveSprite(this);
        }
        if (this.state == 1 && ++this.animTimer >= this.animSpeed) {
            this.animTimer = 0;
            ++this.animStep;
        }
    }

    // Drawn where GameMap's visibility test places the frame: centred on the tile, feet on its bottom.
    public void paint(Graphics g, int offX, int offY) {
        FrameImage image = ImageCache.getImage(this.imageName);
        image.draw(g, this.anim.frame(this.facing, this.animStep),
                offX + this.x + this.offsetX - (image.getWidth() - 16) / 2,
                offY + this.y + this.offsetY - image.getHeight() + 16);
    }

    // Headings outside 0 to 3 keep the current facing.
    public void face(int dir) {
        if (dir >= 0 && dir < 4) {
            this.facing = dir;
        }
    }

    // 0 stands, 1 walks.
    public void setState(byte state) {
        this.state = state;
        if (state == 0) {
            this.animStep = 0;
        }
    }

    // Turns toward dir and runs the action scene at the mover's next idle frame.
    public void performAction(int dir) {
        this.turnAnim = dir;
        this.triggerPending = true;
    }

    public void release() {
        this.mapTiles[this.tileY * this.mapWidth + this.tileX] = (byte) this.savedTile;
    }
}
