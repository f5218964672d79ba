/*
 * Plays named sound effects for game events through SoundEffects unless muted; play maps each
 * identifier constant to one effect name. Sound starts enabled and toggleEnabled flips it;
 * GameDialogController owns one instance.
 */
package qnext.external.services.games.go.session.notify;

import com.qnext.audio.SoundEffects;

public final class SoundPlayer
{
    // Sound Identifier Constants
    public final static int
    
        WIN = 1,
        LOSE = 2,
        SET_STONE = 3,
        BUTTON_CLICK = 4,
        ILLEGAL_MOVE = 5,
        START_GAME = 6;
        
    /**
     * True after construction; each toggleEnabled call inverts it.
     */
    private boolean enabled;

    public SoundPlayer()
    {
        enabled = true;
    }
    
    public void play(int id)
    {
        // Returns without sound while disabled; an id outside 1 to 6 matches no case and plays
        // nothing.
        if (!enabled)
            return;

        switch (id)
        {
            case WIN:
                playWin();
                break;
            case LOSE:
                playLose();
                break;
            case SET_STONE:
                playSetStone();
                break;
            case BUTTON_CLICK:
                playButtonClick();
                break;
            case ILLEGAL_MOVE:
                playIllegalMove();
                break;
            case START_GAME:
                playStart();
                break;
        }
        
    }
    
    private void playStart()
    {
		SoundEffects.play("Go.StartGame");
		    }

    private void playWin()
    {
		SoundEffects.play("Go.Win");
		    }

    private void playLose()
    {
        SoundEffects.play("Go.Lose");
    }    
    
    private void playSetStone()
    {
        SoundEffects.play("Go.SetStone");
    }

    private void playIllegalMove()
    {
        SoundEffects.play("Go.IllegalMove");
    }

    private void playButtonClick()
    {
        SoundEffects.play("Go.ButtonClick");
    }

	public void toggleEnabled()
	{
		enabled = !enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

}
