/*
 * Drives a group of AnimationPlayers from one shared elapsed time. addPlayer appends players;
 * start sets the running bit and takes the longest player length as duration; advance applies
 * frames each tick and then wraps or stops. Bit 2 marks looping and bit 4 running; the public
 * constructor sets only bit 1.
 */
package unnamed;

public final class Timeline{
    private static final byte LOOPING = 2;
    private static final byte RUNNING = 4;

    public AnimationPlayer[] players;
    public int elapsed, duration;
    public byte flags;

    private Timeline(byte flags){
        this.flags = flags;
    }

    public Timeline(){
        this((byte)0x01);
    }

    /**
     * Duration is computed here, so players added afterwards do not extend it; lengths 300 and 500
     * give 500.
     */
    public final void start(int time){
        flags |= RUNNING;
        elapsed = time;
        duration = 0;
        if(players != null){
            int i = players.length - 1;
            while(i >= 0){
                if(players[i].getLength() > duration){
                    duration = players[i].getLength();
                }
                i--;
            }
        }
    }

    /**
     * Null is ignored; each call copies the array into one a slot longer.
     */
    public final void addPlayer(AnimationPlayer player){
        if(player != null){
            if(players == null){
                players = new AnimationPlayer[1];
                players[0] = player;
            }
            else{
                int len = players.length;
                AnimationPlayer[] newArr = new AnimationPlayer[len + 1];
                System.arraycopy(players, 0, newArr, 0, len);
                newArr[len] = player;
                players = newArr;
            }
        }
    }

    /**
     * Frames are applied before the end check, so the last frame may be past duration: with
     * duration 500, elapsed 480 plus 40 applies 520, then wraps to 20 when looping or clears the
     * running bit otherwise.
     */
    public final void advance(int delta, byte mirror){
        if((flags & RUNNING) != 0){
            elapsed += delta;
            if(players != null){
                int i = players.length - 1;
                while(i >= 0){
                    players[i].applyFrame(elapsed, mirror);
                    i--;
                }
            }
            if(elapsed >= duration){
                if((flags & LOOPING) != 0){
                    elapsed -= duration;
                }
                else{
                    flags &= ~RUNNING;
                    return;
                }
            }
        }
    }

    public final boolean isRunning(){
        if((flags & RUNNING) != 0){
            return true;
        }
        return false;
    }
}
