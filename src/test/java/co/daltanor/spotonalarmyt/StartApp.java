package co.daltanor.spotonalarmyt;

import static co.daltanor.spotonalarmyt.Pomoc.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import youtubeserver.YouTubeServer;

/**
 * The app's start here, with Robolectric as its host (see README): the YouTube stand-in runs, and
 * MainActivity opens, prints what its screen shows and saves a picture of it as target/screen.png.
 * Its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        YouTubeServer server = pokreniServer();
        try {
            MainActivity glavna = Robolectric.buildActivity(MainActivity.class).setup().get();
            odmori();
            View ekran = glavna.getWindow().getDecorView();
            System.out.println("The screen shows:");
            for (String tekst : tekstovi(ekran)) {
                System.out.println("  " + tekst);
            }
            Bitmap slika = Bitmap.createBitmap(ekran.getWidth(), ekran.getHeight(), Bitmap.Config.ARGB_8888);
            ekran.draw(new Canvas(slika));
            try (FileOutputStream izlaz = new FileOutputStream("target/screen.png")) {
                slika.compress(Bitmap.CompressFormat.PNG, 100, izlaz);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            server.stop();
        }
    }
}
