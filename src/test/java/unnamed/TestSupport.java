/*
 * Starts MicroEmulator once for the whole JVM. The first call to init builds a windowless emulator
 * context, writes a temporary jad file, and passes it and command-line style arguments to Common.
 * Common then starts TestMIDlet, whose constructor records itself in midlet. init polls that
 * field, then points the resource loader fields at Game. Later calls return the stored MIDlet at
 * once.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * A windowless MicroEmulator phone for JUnit tests, set up the way org.microemu.app.Headless does it:
 * default device (176x220 full screen), memory record store, the game's jad properties, and a started
 * MIDlet ({@link #init()} returns it) so that Display, Image, GameCanvas, Font and RecordStore work.
 * The game's classes run under the system class loader, so the resource loaders' class fields are
 * pointed at Game (resources come from target/classes).
 */
public final class TestSupport {
    /**
     * Non-null once the emulator has built TestMIDlet. init uses it both as its wait condition and
     * as its only-once guard.
     */
    public static MIDlet midlet;

    /**
     * The lifecycle methods do nothing. The emulator only needs a MIDlet to construct and start.
     */
    public static final class TestMIDlet extends MIDlet {
        public TestMIDlet() {
            midlet = this;
        }

        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    private TestSupport() {
    }

    public static synchronized MIDlet init() throws Exception {
        if (midlet != null) {
            return midlet;
        }
        // Set before any AWT class is used, so no window is opened.
        System.setProperty("java.awt.headless", "true");
        // Display, input and fonts come from MicroEmulator's J2SE classes, with no user interface.
        // Resources are loaded through TestSupport's class loader.
        EmulatorContext context = new EmulatorContext() {
            private DisplayComponent component = new NoUiDisplayComponent();
            private InputMethod input = new J2SEInputMethod();
            private DeviceDisplay display = new J2SEDeviceDisplay(this);
            private FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return TestSupport.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        // The jad supplies name, vendor and version. The version comes from the midlet.version
        // system property and defaults to 1.0.0.
        File jad = File.createTempFile("gladiator", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-Name: Gladiator\nMIDlet-Vendor: unnamed\nMIDlet-Version: "
                + System.getProperty("midlet.version", "1.0.0") + "\n");
        out.close();
        // "system" runs the game under the same class loader as the tests. "memory" keeps record
        // stores in memory for the life of the JVM, which deleteStores clears. The last argument
        // names the MIDlet class to start.
        ArrayList args = new ArrayList();
        args.add("--appclassloader");
        args.add("system");
        args.add("--rms");
        args.add("memory");
        args.add("--propertiesjad");
        args.add(jad.getPath());
        args.add(TestMIDlet.class.getName());
        Common emulator = new Common(context);
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
        // Waits up to 500 times 10 ms, or 5 s. If the MIDlet never appears, init returns null.
        for (int i = 0; midlet == null && i < 500; i++) {
            Thread.sleep(10);
        }
        ResourceLoader.loaderClass = RaceScene.classCache = Game.class;
        return midlet;
    }
}
