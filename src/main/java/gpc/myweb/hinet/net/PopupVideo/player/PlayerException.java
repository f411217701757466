/*
 * Checked exception with an optional message; both constructors only pass through to Exception.
 */
package gpc.myweb.hinet.net.PopupVideo.player;

public final class PlayerException extends Exception
{
    public PlayerException()
    {
        super();
    }

    public PlayerException(String msg)
    {
        super(msg);
    }
}
