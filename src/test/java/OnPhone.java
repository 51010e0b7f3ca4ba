import org.junit.After;
import org.junit.BeforeClass;

/** Base of the job tests: one phone with a fresh home per class, back on the main list after each test. */
public abstract class OnPhone {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(Phone.newHome());
    }

    @After
    public void backToMainList() throws Exception {
        Phone.toMainList();
    }
}
