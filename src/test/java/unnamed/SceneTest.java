package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

public class SceneTest {
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static Object current() throws Exception {
        return get(Game.screenManager, "current");
    }

    static void step(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Game.screenManager.update();
            Thread.sleep(3);
        }
    }

    static void fire() throws Exception {
        Game.screenManager.keyPressed(-5);
        Game.screenManager.keyReleased(-5);
        step(3);
    }

    static MenuScreen bootToMenu() throws Exception {
        TestSupport.init();
        Game.showLanguageMenu = false;
        new Main.MainMIDlet();
        BaseScreen splash = Game.transitions[1];
        for (int i = 0; i < 200 && !(current() == splash && splash.isReady()); i++) {
            step(1);
        }
        fire();
        Game.screenManager.switchTo(Game.transitions[0]);
        MenuScreen menu = (MenuScreen) Game.transitions[0];
        for (int i = 0; i < 500 && !(current() == menu && menu.isReady()); i++) {
            step(1);
        }
        assertTrue(current() == menu && menu.isReady());
        return menu;
    }

    @Test
    public void fight() throws Exception {
        bootToMenu();
        Game.mode = 2;
        Game.playerFighter = 0;
        Game.stageChoice = 1;
        Game.screenManager.switchTo(Game.transitions[2]);
        RaceScene race = (RaceScene) Game.transitions[2];
        for (int i = 0; i < 500 && !(current() == race && race.isReady()); i++) {
            step(1);
        }
        assertTrue(race.isReady());
        Agent player = (Agent) get(race, "player");
        Body3D car = (Body3D) get(race, "cameraCar");
        for (int k = 0; k < 80; k++) {
            RenderNode body = (RenderNode) get(player.controller, "body");
            Timeline[] trails = (Timeline[]) get(race, "playerTrails");
            int ti = ((Integer) get(race, "trailIndex")).intValue();
            System.out.println("fight st=" + get(race, "state") + " ti=" + ti + " run=" + trails[ti].isRunning() + " pst=" + player.state + " frame " + body.getTime() + " " + body.hasChanges()
                + " car " + car.getX() + "," + car.getY() + "," + car.getZ() + " pos " + player.getPosX() + "," + player.getPosY());
            if (k == 40) { Game.screenManager.keyPressed(42); step(1); Game.screenManager.keyPressed(-2); step(1); Game.screenManager.keyPressed(-3); step(1); Game.screenManager.keyReleased(-2); Game.screenManager.keyReleased(-3); Game.screenManager.keyReleased(42); }
            step(10);
        }
    }

    @Test
    public void menuBackground() throws Exception {
        MenuScreen menu = bootToMenu();
        Agent left = (Agent) get(menu, "leftFighter");
        Body3D camera = (Body3D) get(menu, "camera");
        for (int k = 0; k < 60; k++) {
            RenderNode body = (RenderNode) get(left.controller, "body");
            Agent right = (Agent) get(menu, "rightFighter");
            System.out.println("left " + left.getPosX() + "," + left.getPosY() + " right " + right.getPosX() + "," + right.getPosY() + " rs=" + right.state + " hl=" + left.health + " hr=" + right.health + " frame " + body.getTime() + " " + body.hasChanges()
                + " st=" + left.state + " cam " + camera.getX() + "," + camera.getZ() + " wz " + camera.worldTransform.translateZ);
            step(10);
        }
    }
}
