/**
 * Runnable that makes the given player spell its word, one letter at a time.
 */
final class SpellWordTask implements Runnable
{
    private final SoundPlayer screen;

    SpellWordTask(SoundPlayer screen)
    {
        this.screen = screen;
    }

    public final void run()
    {
        screen.speakLetter();
    }
}
