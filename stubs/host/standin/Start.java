/* The launcher: does the host's part of starting the game or the SDK demo screen in Robolectric
 * (see Host), waits for the SDK's init reply and prints the shown views.
 * Run: mvn -B test -Dtest=Start#game (or Start#demo). */
package standin;

import com.lansavel.gamesdk.demo.MainActivity;
import com.weltador.slg01.pfrance.MainGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void game() {
        ShadowLog.stream = System.out;
        Host.printScreen(Host.start(MainGame.class).get());
    }

    @Test
    public void demo() {
        ShadowLog.stream = System.out;
        Host.printScreen(Host.start(MainActivity.class).get());
    }
}
