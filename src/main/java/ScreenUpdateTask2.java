/**
 * Runnable that makes the given player speak its letter.
 */
final class ScreenUpdateTask2 implements Runnable
{
    private final SoundPlayer screen;

    ScreenUpdateTask2(SoundPlayer screen)
    {
        this.screen = screen;
    }

    public final void run()
    {
        screen.speakLetter();
    }
}
