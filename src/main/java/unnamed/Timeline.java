package unnamed;

public final class Timeline{
    private static final byte LOOPING = 2;
    private static final byte RUNNING = 4;

    public AnimationPlayer[] children;
    public int elapsed, duration;
    public byte flags;

    private Timeline(byte flags){
        this.flags = flags;
    }

    public Timeline(){
        this((byte)0x01);
    }

    public final void start(int time){
        flags |= RUNNING;
        elapsed = time;
        duration = 0;
        if(children != null){
            int i = children.length - 1;
            while(i >= 0){
                if(children[i].getLength() > duration){
                    duration = children[i].getLength();
                }
                i--;
            }
        }
    }

    public final void addChild(AnimationPlayer a){
        if(a != null){
            if(children == null){
                children = new AnimationPlayer[1];
                children[0] = a;
            }
            else{
                int len = children.length;
                AnimationPlayer[] newArr = new AnimationPlayer[len + 1];
                System.arraycopy(children, 0, newArr, 0, len);
                newArr[len] = a;
                children = newArr;
            }
        }
    }

    public final void advance(int time, byte level){
        if((flags & RUNNING) != 0){
            elapsed += time;
            if(children != null){
                int i = children.length - 1;
                while(i >= 0){
                    children[i].applyFrame(elapsed, level);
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
