package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The harness's own check: a windowless phone with images, a full-screen canvas and a record store. */
public class TestSupportTest {
    @Test
    public void phoneWorks() throws Exception {
        assertEquals("1.0.0", TestSupport.init().getAppProperty("MIDlet-Version"));
        Image image = Image.createImage(10, 10);
        Graphics g = image.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 10, 10);
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        assertEquals(0xff0000, rgb[0] & 0xffffff);
        GameCanvas canvas = new GameCanvas(false) {
        };
        canvas.setFullScreenMode(true);
        Display.getDisplay(TestSupport.midlet).setCurrent(canvas);
        assertEquals(176, canvas.getWidth());
        assertEquals(220, canvas.getHeight());
        RecordStore store = RecordStore.openRecordStore("harness", true);
        store.addRecord(new byte[] {7}, 0, 1);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        RecordStore.deleteRecordStore("harness");
    }
}
