/*
 * Runs the front end of a fighting game: a main menu drawn over two AI-driven fighters sparring in
 * an arena, a fighter selection grid with a 3D preview and attribute bars, and a versus screen
 * that shows the campaign ladder or a free-fight opponent picker. init is called repeatedly and
 * builds resources one step per call, counting loadStep down from 10. Only when loadStep reaches 0
 * does active turn on, and tick, paint and most input ignore the screen until then. The phase
 * field selects the behaviour shared by onKeyPressed, tick, paint and renderScene, while
 * RangeTracker animations and the panelMode and slideMode flags carry transitions across frames.
 * Leaving for another screen clears active and calls Game.screenManager.switchTo, and unload drops
 * what init built and rewinds loadStep.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final public class MenuScreen extends BaseScreen
{
    /**
     * Row indices of the game-mode list built in init. They are reused as elements of menu node
     * paths and as the cases matched when a mode is chosen, so the four must stay distinct and
     * must agree with the layout of modeItems.
     */
    private static int CAMPAIGN_ITEM = 0;
    private static int SURVIVAL_ITEM = 1;
    private static int FREE_FIGHT_ITEM = 2;
    private static int MULTIPLAYER_ITEM = 3;

    /**
     * Turns true only when init reaches loadStep 0. While it is false, tick, paint and renderScene
     * return at once, and onKeyPressed stops after the cheat handling. Every screen switch made
     * here clears it first.
     */
    private boolean active;
    /**
     * Countdown for init. Each call runs the case for the current value and then decrements it, so
     * a full load takes ten calls, from 10 down to 1. unload puts it back to 10.
     */
    private int loadStep = 10;

    /**
     * Ticks left before a fighter released after a slide-out is rebuilt. tick sets it to 2 and
     * recreates the fighter when it counts down to 0. While it is nonzero, the preview keeps using
     * the placement row of the previous fighter.
     */
    private int waitFrames;
    /**
     * Opponent index from before the last cursor move on the free-fight versus screen. The
     * placement code and the sliding name logo use it while the old fighter is still on screen.
     */
    private int lastOpponent;
    /**
     * Set when the campaign has no saved state to resume. The select handler then skips the resume
     * page's first row and goes straight on to the next page.
     */
    private boolean noSavedGame;
    /**
     * True from the start of a device search until discovery ends or is cancelled. renderScene
     * draws no 3D scene while it is set.
     */
    private boolean searching;

    /**
     * Placement values for the selection preview, with one row for each fighter index from 0 to 8.
     * tick passes the four values of the selected row straight to placeAt.
     */
    private int[][] selectPositions = new int[][]
    {
        {-20, -60, 0, 0},
        {0, 0, 0, 0},
        {-40, -20, -10, -100},
        {-100, -40, 0, 0},
        {-60, -30, -10, 0},
        {-60, -40, -20, -150},
        {-20, -20, -10, 0},
        {-20, 0, -20, 0},
        {0, 0, 0, 0}
    };

    /**
     * Placement values for the player on the versus screen, one row per fighter. tick adds -140 to
     * the first value and -512 to the last before calling placeAt.
     */
    private int[][] playerPositions = new int[][]
    {
        {20, -30, -80, 60},
        {40, 20, 60, -80},
        {-20, 0, -60, -40},
        {-10, -20, -30, 50},
        {-20, 0, -50, 0},
        {-20, -10, -50, 0},
        {20, 0, -80, -100},
        {0, 20, -20, 100},
        {0, 0, 0, 0}
    };

    /**
     * Placement values for the opponent on the versus screen. tick adds the slide tracker value
     * plus 160 to the first value and 2560 to the last. Network input is rejected when the
     * received fighter index falls outside this table.
     */
    private int[][] enemyPositions = new int[][]
    {
        {0, -35, -30, 0},
        {-20, 20, 60, 80},
        {-10, 0, -50, 200},
        {0, -20, -40, -40},
        {0, 0, -60, 100},
        {0, -10, -60, 150},
        {0, 0, -20, 70},
        {0, 20, 30, 0},
        {-20, 30, 60, 0}
    };

    /**
     * Which view is live: 0 is the menu over the background fight, 1 is fighter selection, 2 is a
     * fighter's details dialog over selection, 3 is a dialog over the menu, and 4 is the versus
     * screen before a fight. init, tick, paint, renderScene and input all branch on it.
     */
    private int phase;
    /**
     * Menu kind that was current at the last select. Together with the selection index chosen
     * there, it lets back on the difficulty page jump to this pair, because that page can be
     * reached from two parents.
     */
    private int prevMenuKind;
    /**
     * selection holds the row picked at the last select and prevSelection the row picked before
     * it, so back can restore one level of the path.
     */
    private int selection;
    private int prevSelection;
    /**
     * Snapshot of the menu's kind and row, taken at the start of each phase-0 key press before
     * navigation changes them. resetMenu clears it, and init passes it to jumpTo when it rebuilds
     * the menu, so a reload returns to the same page. The versus screen's back handler also reads
     * menuKind to decide where to return.
     */
    private int menuKind;
    private int menuIndex;
    /**
     * Number of root menu rows. The menu backdrop height is derived from it rather than from the
     * current page's row count.
     */
    private int itemCount;
    /**
     * Milliseconds driving the pulsing selection arrows. Subtracting 700 keeps it in the range 0
     * to 700, and paint turns it into an offset that runs 0, 1, 2, 3 and back.
     */
    private int pulseTime;

    /**
     * panelTracker moves the status strip between panelOffset and panelHeight. slideTracker runs
     * from 0 to 400 and offsets the preview fighters and the camera. iconTracker runs from 0 to
     * one icon width plus the 7 pixel gap and moves the campaign arrow between icons.
     * versusTracker carries the versus image down toward mid-screen.
     */
    private RangeTracker panelTracker;
    private RangeTracker slideTracker;
    private RangeTracker iconTracker;
    private RangeTracker versusTracker;

    /**
     * Text shown in the status strip. On the selection screen, when it equals the selected
     * fighter's name, drawHeader draws that fighter's logo image instead of the text.
     */
    private String statusText;
    /**
     * panelHeight is the bottom of the header band plus a few rows. panelOffset is the band's
     * bottom less the taller of a text line and a fighter logo. Together they let the strip slide
     * from behind the band down to panelHeight.
     */
    private int panelHeight;
    private int panelOffset;
    /**
     * Status strip motion. 1 opens the strip unless a fighter is scrolling, and 2 closes it. 3
     * closes it and, once it is closed, refreshes statusText for the current page and switches to
     * 1. 0 leaves the tracker alone.
     */
    private int panelMode;
    /**
     * Preview slide direction, read by tick. 2 drives slideTracker up toward 400, moving the
     * fighter off, and 1 drives it back down toward 0.
     */
    private int slideMode;

    /**
     * Milliseconds since the selection strip last changed line. At 3500, tick flips showingName
     * and closes the strip, so it reopens with the other line.
     */
    private int cycleTimer;
    private boolean showingName;
    /**
     * Set when fighter selection is entered, so the first strip text is the prompt rather than a
     * fighter name. It is cleared once that prompt has been shown.
     */
    private boolean firstEntry;
    /**
     * iconWidth is read from the first fighter icon in init, and iconGap is a fixed 7 pixel
     * spacing. The selection grid and the backdrop positions are computed from both.
     */
    private int iconWidth;
    private int iconGap;
    /**
     * Cursor position on the selection grid and its value before the last move. The previous value
     * picks the preview placement while the old fighter is still sliding.
     */
    private int selectedFighter;
    private int lastSelectedFighter;

    /**
     * Digits typed on the about page, matched in onKeyPressed against three fixed codes. It is
     * emptied whenever it can no longer grow into one of them.
     */
    private String cheatBuffer;

    private Image[] fighterIcons;
    private Image[] fighterLogos;
    private Image borderImage;
    private Image borderSelected;
    private Image disabledImage;
    private Image meanderImage;
    private Image logoImage;
    private Image attrBarImage;
    private Image jewelImage;
    private Image menuVsImage;
    private Image crossImage;
    private Image arrowImage;
    private Image[] victoryImages;

    /**
     * Displayed length of each attribute bar on a scale of 0 to 100. tick eases each value toward
     * the selected fighter's weight times 25.
     */
    private int[] attributeValues = new int[]{0, 0, 0, 0};

    private MenuModel menu;

    /**
     * dialog is kept across reloads and reused for every text popup, while messageBox is recreated
     * on demand after unload. showingMessage marks a message box that is shown and waiting for
     * input. messageQueued marks one opened by updateMessages, which only needs dismissing rather
     * than a yes or no answer.
     */
    private Dialog dialog;
    private MessageBox messageBox;
    private boolean showingMessage;
    private boolean messageQueued;

    /**
     * Scene graph for this screen, holding the camera and its pivot. cameraRig is registered on it
     * as a controller, and tick calls scene.update after moving things.
     */
    private NodeGroup scene;
    private Body3D camera;
    /**
     * Fighters shown in the selection and versus previews. They are recreated whenever the chosen
     * fighter or opponent changes.
     */
    private Agent playerFighter;
    private Agent enemyFighter;
    private GroupNode cameraPivot;
    private CameraRig cameraRig;

    private Arena arena;

    /**
     * The pair sparring behind the main menu. They are driven by the two objects in fighterAis:
     * one set up with the left fighter first and the other with the right fighter first.
     */
    private Agent leftFighter;
    private Agent rightFighter;
    private Beam[] fighterAis;

    /**
     * choiceSent is set once the local fighter choice has been sent in a network game; after that,
     * keys other than back are ignored until the opponent's choice arrives. scrolling is true
     * while the old preview fighter slides out.
     */
    private boolean choiceSent;
    private boolean scrolling;

    /**
     * Returns to the main menu root. enterMenu switches the phase and the music, and clearing
     * menuKind and menuIndex makes the next init jump to root row 0.
     */
    public final void resetMenu()
    {
        enterMenu();
        panelMode = 0;
        menuKind = 0;
        menuIndex = 0;
    }

    /**
     * Shows a dialog over the menu in phase 3. It uses the same title and text that tick shows
     * when a network peer disconnects. Phase 3 keeps init building the background arena, and the
     * select key then calls enterMenu.
     */
    public final void showInfoDialog()
    {
        phase = 3;
        showDialog(dialog, Strings.getString(10), Strings.getString(54));
        statusText = Strings.getString(59);
    }

    /**
     * Prepares fighter selection. The opponent is cleared to -1 except in free fight, so network
     * play can tell whether the peer's pick has arrived yet. The strip starts closing with
     * firstEntry set, so it reopens showing the prompt.
     */
    public final void enterFighterSelect()
    {
        if(Game.mode != 2) Game.opponentFighter = -1;
        phase = 1;
        choiceSent = false;
        panelMode = 3;
        firstEntry = true;
        cycleTimer = 0;
        slideMode = 1;
    }

    /**
     * Runs one loading step per call, in descending loadStep order. So the menu tree (10) and the
     * camera and scene (9) exist before any fighters are created (8 and 7), the fighters exist
     * before the AIs attach to them (6), and the images (5) are loaded before the trackers measure
     * them (4). Returns the number of steps still to run; 0 means the screen is ready.
     */
    public final int init()
    {
        switch (loadStep)
        {
            case 2:
                {
                    //check if there's a message to show to user
                    updateMessages();

                    //music
                    if(phase == 1 || phase == 4)
                    {
                        // Music 18 belongs to selection and the versus screen, and music 17 to the
                        // menus. A track is only restarted when music is on and a different track,
                        // or none, is playing, so a reload does not restart the current tune.
                        if(Game.musicVolume != 0 && (!Game.sfx.isMusicPlaying() || Game.sfx.currentMusic != 18))
                        {
                            Game.sfx.stopAll();
                            Game.sfx.playMusic(18);
                        }
                    }
                    else
                    {
                        if(Game.musicVolume != 0 && (!Game.sfx.isMusicPlaying() || Game.sfx.currentMusic != 17))
                        {
                            Game.sfx.stopAll();
                            Game.sfx.playMusic(17);
                        }
                    }
                }
                break;
            case 3:
                // preload fighter selection menu images
                GameHud.loadMenuImages();

                // Coming back into selection: the first entry shows the prompt, while later
                // reloads show the fighter's name at once and restart the name/record cycle.
                if(phase == 1)
                {
                    panelMode = 1;
                    if(firstEntry)
                    {
                        statusText = Strings.getString(16);
                        firstEntry = false;
                    }
                    else
                    {
                        showingName = true;
                        cycleTimer = 0;
                        statusText = Game.fighterNames[selectedFighter];
                    }
                }

                // Clears any unfinished slide-out state from before the reload, so tick does not
                // dispose of or rebuild a fighter.
                scrolling = false;
                waitFrames = 0;

                break;
            case 4:
                // calculate menu panel height
                panelHeight = 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 2 + 1;
                // Example with an 8 pixel meander, a 20 pixel logo, a 10 pixel text line and a 12
                // pixel fighter logo: panelHeight = 2+16+20+5 = 43 and panelOffset =
                // 2+16+20+2-1-12 = 27, which leaves a 16 pixel strip.
                panelOffset = 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 - 1 - MathUtil.max(TextRenderer.lineHeight(), fighterLogos[0].getHeight());
                // create panel tracker
                panelTracker = new RangeTracker(panelOffset, panelHeight);
                // open the panel fully before the fight preview, close it otherwise
                if(phase == 4) panelTracker.increase(10000*1000);
                else panelTracker.decrease(10000*1000);
                // create slide tracker
                slideTracker = new RangeTracker(0, 200+200);
                // The slide tracker is pushed up toward 400 by a large step and slideMode is set
                // to 1, so the first preview fighter slides in from the far end.
                slideMode = 1;
                slideTracker.increase(100*1000);
                // create campaign icon tracker
                iconTracker = new RangeTracker(0, fighterIcons[0].getWidth() + 7);
                iconTracker.decrease(100*1000);
                // create versus tracker
                versusTracker = new RangeTracker(0, Game.screenHeight/2 + menuVsImage.getHeight()/2 - 5);
                // paint draws the versus image with its bottom edge at this tracker's value. At
                // the upper bound, H/2 + h/2 - 5, the image's centre sits 5 pixels above
                // mid-screen. The tracker and iconTracker are pushed to their lower ends, so both
                // animations replay on every load.
                versusTracker.decrease(10*1000);

                // reset status text unless in the language menu or showing a dialog
                if(menuKind != 13 && phase != 3) statusText = "";
                break;
            case 5:
                // load fighter icons, name logos, panel images, vs image, menu icons and arrow
                fighterIcons = new Image[Game.fighterNames.length];
                // The icon and logo arrays are sized from the fighter name list, so every fighter
                // index drawn elsewhere must be below that length.
                for(int i = 0; i < fighterIcons.length; i++)
                {
                    fighterIcons[i] = GameHud.getIconImage(i);
                }

                fighterLogos = new Image[Game.fighterNames.length];
                for(int i = 0; i < fighterLogos.length; i++)
                {
                    fighterLogos[i] = GameHud.getLogoImage(i);
                }

                disabledImage = ResourceLoader.loadImage("/data/2d/128x160/disable_grey.png");
                borderImage = ResourceLoader.loadImage("/data/2d/128x160/border_vs.png");
                borderSelected = ResourceLoader.loadImage("/data/2d/128x160/border_selected.png");
                // Every icon in the grid is laid out using the first icon's width.
                iconWidth = fighterIcons[0].getWidth();
                iconGap = 7;

                meanderImage = ResourceLoader.loadImage("/data/2d/128x160/menu_meander.png");
                logoImage = ResourceLoader.loadImage("/data/2d/128x160/gladiator_logo.png");
                ResourceLoader.loadImage("/data/2d/128x160/menu_eagle.png");
                attrBarImage = ResourceLoader.loadImage("/data/2d/128x160/attr_bar.png");
                jewelImage = ResourceLoader.loadImage("/data/2d/128x160/attr_jewel.png");
                menuVsImage = ResourceLoader.loadImage("/data/2d/128x160/menu_vs.png");
                arrowImage = ResourceLoader.loadImage("/data/2d/128x160/arrow_vs.png");
                crossImage = ResourceLoader.loadImage("/data/2d/128x160/cross.png");

                // Victory images are indexed in paint by medal level minus one, so levels 1 to 3
                // map to the bronze, silver and gold files in that order.
                victoryImages = new Image[3];
                victoryImages[0] = ResourceLoader.loadImage("/data/2d/128x160/vict_bronze.png");
                victoryImages[1] = ResourceLoader.loadImage("/data/2d/128x160/vict_silver.png");
                victoryImages[2] = ResourceLoader.loadImage("/data/2d/128x160/vict_gold.png");
                break;
            case 6:
                // only when going to/coming from menu
                if(phase != 0 && phase != 3) break;

                // create AI driven fighters used as background
                fighterAis = new Beam[2];
                // first one with left to right
                fighterAis[0] = new Beam(1, 0);
                // Each AI object is given the two fighters in opposite order, and specials are
                // disabled for both.
                fighterAis[0].setFighters(leftFighter, rightFighter);
                fighterAis[0].disableSpecials();
                // second one with right to left
                fighterAis[1] = new Beam(1, 0);
                fighterAis[1].setFighters(rightFighter, leftFighter);
                fighterAis[1].disableSpecials();

                break;
            case 7:
                // only when going to/coming from menu
                if(phase != 0 && phase != 3) break;

                // Fighter indices 7 and 0 face each other in the background. Their opponent links
                // and sides are set before restart is called.
                leftFighter = createFighter(leftFighter, 7, false);
                rightFighter = createFighter(rightFighter, 0, false);
                leftFighter.opponent = rightFighter;
                rightFighter.opponent = leftFighter;
                leftFighter.setSide(0);
                rightFighter.setSide(1);
                leftFighter.restart();
                rightFighter.restart();
                // The camera is moved back for the background fight, and updateCamera then eases
                // it every tick.
                camera.moveTo(0, 150, 2400);
                camera.setRotation(0, 0, 0);
                break;
            case 8:
                // create the player's fighter
                playerFighter = createFighter(playerFighter, selectedFighter, true);
                playerFighter.setHealth(1);
                playerFighter.enterIdle();
                playerFighter.restart();
                // create another fighter for the enemy
                enemyFighter = createFighter(enemyFighter, Game.opponentFighter, false);
                enemyFighter.setHealth(1);
                enemyFighter.enterIdle();
                enemyFighter.restart();
                playerFighter.opponent = enemyFighter;
                enemyFighter.opponent = playerFighter;
                break;
            case 9:
                // create camera for menu fighters / fighter selection
                camera = Body3D.createBody(Game.screenWidth, Game.screenHeight, 720, 100, 32000);
                // The camera starts at the selection viewpoint. When the menu is loading, step 7
                // runs after this and moves it for the background fight.
                camera.moveTo(500, 100, 250);
                camera.setRotation(0, 0, 0);
                Game.world.setCamera(camera);

                // create free pivot for camera
                cameraPivot = new GroupNode();
                cameraPivot.moveTo(-350, 100, 0);

                // now join all the nodes
                scene = new NodeGroup();
                // Joins the camera and its pivot in one scene. The rig controller added below ties
                // the camera to the pivot.
                scene.addChild(camera);
                scene.addChild(cameraPivot);
                cameraRig = new CameraRig(cameraPivot, camera);
                scene.addController(cameraRig);

                // the arena is only created for the menu phases
                if(phase != 0 && phase != 3) break;

                // Only the menu phases get an arena and background fighters. Selection and the
                // versus screen draw a gradient and colosseum instead.
                arena = new Arena(110, true);

                break;

            case 10:
                // no cheat enabled yet
                cheatBuffer = "";
                // no device search is running
                searching = false;

                //reset the noSavedGame flag
                noSavedGame = false;

                // set default font
                TextRenderer.setFont((byte) 0);

                // create game modal/message screens
                if(dialog == null) dialog = new Dialog("Credits coming soon");

                // The dialog survives unload, so it is only created once. When the screen reloads
                // into phase 3, it is shown again.
                if(phase == 3)
                {
                    dialog.show();
                }

                // generate menu
                menu = new MenuModel();
                // itemCount is fixed at the root's five rows, and paint uses it to size the menu
                // backdrop.
                itemCount = 5;
                MenuItem[] rootItems = new MenuItem[itemCount];
                rootItems[0] = new MenuItem(Strings.getString(0), null);
                rootItems[1] = new MenuItem(Strings.getString(1), null);
                rootItems[3] = new MenuItem(Strings.getString(3), null);
                rootItems[2] = new MenuItem(Strings.getString(2), null);
                rootItems[4] = new MenuItem(Strings.getString(4), null);

                // game mode items
                MenuItem[] modeItems;
                // The multiplayer row exists only when networking is enabled, so the mode list has
                // three or four rows. MULTIPLAYER_ITEM = 3 is only stored into the four-row array.
                if (Network.isEnabled())
                {
                    modeItems = new MenuItem[4];
                    modeItems[MULTIPLAYER_ITEM] = new MenuItem(Strings.getString(10), null);
                }
                else
                {
                    modeItems = new MenuItem[3];
                }
                modeItems[CAMPAIGN_ITEM] = new MenuItem(Strings.getString(8), null);
                modeItems[SURVIVAL_ITEM] = new MenuItem(Strings.getString(9), null);
                modeItems[FREE_FIGHT_ITEM] = new MenuItem(Strings.getString(11), null);

                // difficulty items
                MenuItem[] difficultyItems;
                // The third difficulty appears from tier 2 upward. The second row's label is the
                // one treated as disabled while tier is 0: up and down skip it and paint strikes
                // it through.
                if (Game.tier > 1)
                {
                    difficultyItems = new MenuItem[3];
                    difficultyItems[2] = new MenuItem(Strings.getString(15), null);
                }
                else
                {
                    difficultyItems = new MenuItem[2];
                }
                difficultyItems[0] = new MenuItem(Strings.getString(13), null);
                difficultyItems[1] = new MenuItem(Strings.getString(14), null);

                // Resume page rows: row 0 continues the saved game and row 1 starts over. For the
                // campaign, row 1 leads on to the difficulty page.
                MenuItem[] resumeItems = new MenuItem[2];
                resumeItems[0] = new MenuItem(Strings.getString(20), null);
                resumeItems[1] = new MenuItem(Strings.getString(21), null);

                // Pages with a single empty item are text pages; their content comes from the
                // dialog drawn over them.
                MenuItem[] aboutItems = new MenuItem[1];
                aboutItems[0] = new MenuItem(null, null);

                // help items
                MenuItem[] helpItems = new MenuItem[3];
                helpItems[0] = new MenuItem(Strings.getString(24), null);
                helpItems[1] = new MenuItem(Strings.getString(22), null);
                helpItems[2] = new MenuItem(Strings.getString(23), null);

                MenuItem[] instructionsItems = new MenuItem[1];
                instructionsItems[0] = new MenuItem(null, null);

                MenuItem[] controlsItems = new MenuItem[1];
                controlsItems[0] = new MenuItem(null, null);

                // options items
                MenuItem[] optionsItems = new MenuItem[4];
                // Options rows 0 to 2 hold a value that indexes their choice array, and row 3
                // opens the language list. The music value runs from 0 to 4, where 0 makes
                // applyMenuOption stop all sound. The time limit value is the index stored in
                // Game.timeLimitIndex.
                optionsItems[3] = new MenuItem(Strings.getString(25), null);
                optionsItems[0] = new MenuItem(Strings.getString(26), new String[] {Strings.getString(27), "25%", "50%", "75%", "100%"});
                optionsItems[1] = new MenuItem(Strings.getString(29), new String[] {Strings.getString(28), Strings.getString(27)});
                optionsItems[2] = new MenuItem(Strings.getString(30) + ":", new String[] {Strings.getString(31), "60s", "90s"});
                optionsItems[2].value = Game.timeLimitIndex;
                optionsItems[0].value = Game.musicVolume;
                // Vibration stores 0 when it is on, which matches applyMenuOption, where value 0
                // turns it on.
                if(Game.vibration) optionsItems[1].value = 0;
                else optionsItems[1].value = 1;

                // available languages
                MenuItem[] languageItems = new MenuItem[5];
                // Row order is the language index that is stored and passed to setLanguage when a
                // row is picked.
                languageItems[0] = new MenuItem("English", null);
                languageItems[1] = new MenuItem("Deutsch", null);
                languageItems[2] = new MenuItem("Fran" + "\u00E7" + "ais", null);
                languageItems[3] = new MenuItem("Italiano", null);
                languageItems[4] = new MenuItem("Espa" + "\u00F1" + "ol", null);

                // network items: check how many devices are available
                int totalItems = 2;
                // totalItems ends as 3 plus the index of the last peer with a non-empty name, so
                // slots before it are listed even when their names are empty. Example: names
                // empty, "X", empty gives last named index 1, so totalItems is 4 and rows 2 and 3
                // hold slots 0 and 1.
                boolean hasNamedPeer = false;
                if (Network.peerCount() != 0)
                {
                    for (int i = 0; i < Network.peerCount(); i++)
                    {
                        if (Network.peerName(i).length() > 0)
                        {
                            totalItems = 3 + i;
                            hasNamedPeer = true;
                        }
                    }
                }
                MenuItem[] multiplayerItems = new MenuItem[totalItems];
                multiplayerItems[0] = new MenuItem(Strings.getString(51), null);
                multiplayerItems[1] = new MenuItem(Strings.getString(52), null);
                // options 3 onwards: one for each remembered device up to the last named one (item 2 + i joins slot i)
                if (hasNamedPeer)
                {
                    for (int i = 0; i < Network.peerCount(); i++)
                    {
                        // Peers after the last named one would index past the array, so they are
                        // left out.
                        if (2 + i < totalItems)
                            multiplayerItems[2 + i] = new MenuItem(Strings.getString(53) + ": " + Network.peerName(i), null);
                    }
                }

                MenuItem[] hostItems = new MenuItem[1];
                hostItems[0] = new MenuItem(null, null);

                MenuItem[] joinItems = new MenuItem[1];
                joinItems[0] = new MenuItem(null, null);

                // Node paths list the row indices followed from the root, so {0, CAMPAIGN_ITEM, 1}
                // is the start-over row of the campaign resume page. The resume and difficulty
                // item arrays are each hung under two paths. Survival has no difficulty page
                // because starting survival forces difficulty 0. The jumpTo at the end restores
                // the page and row from the previous session of this screen.
                Network.menuShown = true;
                menu.addNode(0, null, rootItems);
                menu.addNode(5, new int[]{ 0 }, modeItems);
                menu.addNode(11, new int[]{ 0, CAMPAIGN_ITEM }, resumeItems);
                menu.addNode(11, new int[]{ 0, SURVIVAL_ITEM }, resumeItems);
                menu.addNode(6, new int[]{ 0, CAMPAIGN_ITEM, 1 }, difficultyItems);
                menu.addNode(6, new int[]{ 0, FREE_FIGHT_ITEM }, difficultyItems);
                menu.addNode(1, new int[]{ 1 }, optionsItems);
                menu.addNode(13, new int[]{ 1, 3 }, languageItems);
                if (Network.isEnabled())
                {
                    menu.addNode(7, new int[]{ 0, MULTIPLAYER_ITEM }, multiplayerItems);
                    menu.addNode(8, new int[]{ 0, MULTIPLAYER_ITEM, 0 }, hostItems);
                    menu.addNode(9, new int[]{ 0, MULTIPLAYER_ITEM, 1 }, joinItems);
                    // an option for each peer
                    if (hasNamedPeer)
                    {
                        // Every peer row opens the same join waiting page, kind 9.
                        for (int i = 0; i < totalItems - 2; i++) menu.addNode(9, new int[]{ 0, MULTIPLAYER_ITEM, 2 + i }, joinItems);
                    }
                }
                menu.addNode(4, new int[]{ 3 }, aboutItems);
                menu.addNode(2, new int[]{ 2 }, helpItems);
                menu.addNode(12, new int[]{ 2, 1 }, instructionsItems);
                menu.addNode(12, new int[]{ 2, 0 }, controlsItems);

                // activate menu
                menu.jumpTo(menuKind, menuIndex);
                break;
            default:
                break;
        }
        // decrease loading phase
        loadStep--;
        // free memory
        System.gc();
        // see if the loading process has ended
        active = loadStep == 0;
        // return the loading phase
        return loadStep;
    }

    /**
     * Builds one notice from pending unlocks and opens it in the message box, marked as queued. It
     * returns early when the shown level and tier match the current ones and no hint is pending. A
     * hint takes the place of the level notice, and because shownLevel is then left unchanged, the
     * level notice appears on a later call. The level heading is singular for one fighter and
     * plural for several, and each newly reached name is listed: going from shownLevel 3 to
     * unlockedLevel 5 lists fighters 4 and 5.
     */
    private void updateMessages()
    {
        if(Game.shownLevel == Game.unlockedLevel && Game.shownTier == Game.tier && !Game.hintPending) return;
        showingMessage = true;
        String message = "";
        // evaluate reasons to display message to user
        if(Game.hintPending)
        {
            message += Strings.getString(188);
            Game.hintPending = false;
        }
        else if(Game.shownLevel != Game.unlockedLevel)
        {
            if(Game.unlockedLevel - Game.shownLevel == 1)
            {
                message += Strings.getString(34) + ":\n\n";
            }
            else
            {
                message += Strings.getString(35) + ":\n\n";
            }
            for(int i = Game.shownLevel + 1; i <= Game.unlockedLevel; i++) message += " - " + Game.fighterNames[i] + "\n";
            Game.shownLevel = Game.unlockedLevel;
        }
        // A tier notice can follow either notice above, with a blank line between only when some
        // text already exists (length over 2). The first tier unlock names the second difficulty,
        // and a later one names the third.
        if(Game.shownTier != Game.tier)
        {
            if(message.length() > 2) message += "\n";
            message += Strings.getString(36) + ":\n\n";
            if(Game.shownTier == 0)
            {
                message += " - " + Strings.getString(14) + "\n";
                if(!Game.unlockCheat) message += "\n" + Strings.getString(189);
            }
            else
            {
                message += " - " + Strings.getString(15) + "\n";
            }
            Game.shownTier = Game.tier;
        }
        // keep the notices from showing again after a restart
        Game.saveRecords();
        if(messageBox == null)
        {
            messageBox = new MessageBox();
        }
        // Marking the message as queued means the select key only dismisses it, instead of
        // treating it as a yes or no answer.
        messageQueued = true;
        // load new messages
        messageBox.open(message, false);
    }

    /**
     * Eases the background camera toward a viewpoint beside the two fighters. The pivot aims at
     * the midpoint between them. The target is that midpoint pushed out by twice their distance
     * along the horizontal perpendicular of their axis (its cross product with the up vector),
     * clamped to ±2200. The up vector uses 1<<12 as its unit, and each normalized component
     * multiplied in is shifted right by 12. Each tick the pivot covers half the remaining gap and
     * the camera a sixth: a 600 unit gap shrinks by 300 then 150 for the pivot, and by 100 then
     * about 83 for the camera.
     */
    private void updateCamera()
    {
        // offset between fighters and separation axis
        Vector3D2 offset = new Vector3D2();
        offset = rightFighter.getPlace().difference(leftFighter.getPlace(), offset);
        int distance = offset.length();
        Vector3D2 separation = new Vector3D2();
        separation = offset.cross(new Vector3D2(0, 1 << 12, 0), separation);
        separation.normalize();

        // center position for camera's target
        Vector3D2 center = new Vector3D2();
        center.set(leftFighter.getPlaceX() + (offset.x / 2), 200, leftFighter.getPlaceZ() + (offset.z / 2));

        // allocate camera's target
        Vector3D2 target = new Vector3D2();
        target.set(center.x + (separation.x*distance*2 >> 12), 200, center.z + (separation.z*distance*2 >> 12));
        // clamp target inside arena's limits
        if(target.z < -2200) target.z = -2200;
        if(target.z > 2200) target.z = 2200;
        if(target.x < -2200) target.x = -2200;
        if(target.x > 2200) target.x = 2200;

        // smooth target movement
        offset = center.difference(cameraPivot.getTranslationCopy(), offset);
        distance = offset.length();
        offset.normalize();
        // create seek steering
        cameraPivot.moveTo(cameraPivot.getX() + (offset.x*distance/2 >> 12), 150, cameraPivot.getZ() + (offset.z*distance/2 >> 12));

        // focus on target
        offset = target.difference(camera.getTranslationCopy(), offset);
        distance = offset.length();
        offset.normalize();

        // create restricted camera seek
        camera.moveTo(camera.getX() + (offset.x*distance/6 >> 12), 200, camera.getZ() + (offset.z*distance/6 >> 12));
    }

    /**
     * Builds a fresh fighter for a roster index and copies its four attribute weights from
     * Game.attrWeights. An index of -1, meaning no opponent has been chosen, becomes fighter 1.
     * For a lockable fighter above unlockedLevel, the first constructor argument is the index plus
     * 300 rather than the index. The second argument is always 20 plus the index.
     */
    private static Agent createFighter(Agent previous, int kind, boolean lockable)
    {
        if(kind == -1)
            kind = 1;
        Agent fighter;
        if(kind <= Game.unlockedLevel || !lockable)
            fighter = new Agent(kind, 20 + kind);
        else
            fighter = new Agent(kind + 300, 20 + kind);
        fighter.rank = Game.attrWeights[kind][0];
        fighter.defense = Game.attrWeights[kind][1];
        fighter.hits = Game.attrWeights[kind][2];
        fighter.power = Game.attrWeights[kind][3];
        fighter.setHealth(1);

        return fighter;
    }

    /**
     * Moves to fighter selection after a menu action. It starts music 18 if needed, sets phase 1,
     * sets the strip closing with the prompt pending, and switches screens with active cleared.
     * init reads phase to decide what to build, so phase is set before the switch.
     */
    private void resumeFighterSelect()
    {
        if(Game.musicVolume != 0 && Game.sfx.currentMusic != 18){
            Game.sfx.stopAll();
            Game.sfx.playMusic(18);
        }
        phase = 1;
        panelMode = 3;
        firstEntry = true;
        cycleTimer = 0;
        slideMode = 1;
        choiceSent = false;
        active = false;
        Game.screenManager.switchTo(Game.screens[0]);
    }
	
	/**
	 * Sets phase 0 and keeps or starts menu music 17. The panel state and the menu page are left
	 * to the caller.
	 */
	private void enterMenu() {
        phase = 0;
        if(Game.musicVolume != 0 && (!Game.sfx.isMusicPlaying() || Game.sfx.currentMusic != 17)) {
            Game.sfx.stopAll();
            Game.sfx.playMusic(17);
        } 
    }

    /**
     * Drops everything init built and rewinds loadStep to 10, so the next init runs every step
     * again. Fighters and the arena are disposed of rather than just dropped, and each AI releases
     * its fighters first. dialog, selectedFighter, phase and the menu snapshot are kept, which is
     * how a reload comes back to the same view.
     */
    public final void unload()
    {
        loadStep = 10;
        active = false;
        menu = null;
        if(messageBox != null) messageBox.close();
        messageBox = null;
        panelTracker = null;
        slideTracker = null;
        iconTracker = null;
        versusTracker = null;
        cheatBuffer = null;
        if(fighterIcons != null)
        {
            for(int i = 0; i < fighterIcons.length; i++) if(fighterIcons[i] != null) fighterIcons[i] = null;
            fighterIcons = null;
        }
        if(fighterLogos != null)
        {
            for(int i = 0; i < fighterLogos.length; i++) if(fighterLogos[i] != null) fighterLogos[i] = null;
            fighterLogos = null;
        }
        borderImage = null;
        borderSelected = null;
        disabledImage = null;
        meanderImage = null;
        logoImage = null;
        attrBarImage = null;
        jewelImage = null;
        menuVsImage = null;
        crossImage = null;
        arrowImage = null;
        if(victoryImages != null)
        {
            for(int i = 0; i < victoryImages.length; i++) victoryImages[i] = null;
            victoryImages = null;
        }

        scene = null;
        camera = null;
        if(playerFighter != null) playerFighter.dispose();
        playerFighter = null;
        if(enemyFighter != null) enemyFighter.dispose();
        enemyFighter = null;
        cameraPivot = null;
        cameraRig = null;
        if(arena != null) arena.dispose();
        arena = null;

        if(leftFighter != null) leftFighter.dispose();
        leftFighter = null;
        if(rightFighter != null) rightFighter.dispose();
        rightFighter = null;
        if(fighterAis != null)
        {
            for(int i = 0; i < fighterAis.length; i++)
            {
                if(fighterAis[i] != null)
                {
                    fighterAis[i].clearFighters();
                    fighterAis[i] = null;
                }
            }
            fighterAis = null;
        }
        GameHud.releaseImages();
        Debug.clear();
    }
    
    /**
     * Applies an options-page row after menu.enter has run on it; only menu kind 1 does anything.
     * Volume 0 stops all sound, and volume 1 starts menu music 17; the volume is then set and
     * saved. Vibration is turned on for value 0. The time limit is not saved here; leaving the
     * options page with back calls saveSettings.
     */
    private void applyMenuOption(int index, int value)
    {
        switch(menu.getKind())
        {
            case 1:
                switch(index)
                {
                    case 0:
                        Game.musicVolume = value;
                        if(value == 0) Game.sfx.stopAll();
                        else if(value == 1) Game.sfx.playMusic(17);
                        Game.sfx.setVolume(Game.musicVolume);
                        Game.saveSettings();
                        return;
                    case 1:
                        Game.vibration = value == 0;
                        Game.saveSettings();
                        return;
                    case 2:
                        Game.timeLimitIndex = value;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Fills in and opens the shared dialog. The caller's phase or menu page decides whether paint
     * actually draws it.
     */
    private static void showDialog(Dialog dialog, String title, String body)
    {
        dialog.body = body;
        dialog.setTitle(title);
        dialog.show();
        dialog.activate();
    }

    // moves the fighter cursor in the selection grid
    private void moveCursor(int key, boolean forPlayer)
    {
        // 16384 steps forward and 8192 steps back. Both wrap over 9 fighters, or over 8 while
        // unlockedLevel is below 8, which keeps index 8 hidden. 32768 and 65536 both swap rows by
        // adding or subtracting the row size. Any of these keys starts a slide-out (slideMode 2,
        // scrolling), and for the player it also closes the strip. Other keys leave the index as
        // it is but still record it as the previous one.
        int fighter;
        if(forPlayer) fighter = this.selectedFighter;
        else fighter = Game.opponentFighter;

        if(key == 16384)
        {
            // With 8 fighters, stepping forward from 7 gives 8, which is hidden, so it wraps to 0.
            // With 9 fighters, stepping forward from 8 gives 9, which wraps to 0.
            if(++fighter == 9 || fighter == 8 && Game.unlockedLevel < 8) fighter = 0;
            if(forPlayer) panelMode = 2;
            slideMode = 2;
            scrolling = true;
        }
        else if(key == 8192)
        {
            // Stepping back from 0 lands on 8, or on 7 when 8 is hidden.
            if(--fighter == -1) fighter = 8;
            if(fighter == 8 && Game.unlockedLevel < 8) fighter = 7;
            if(forPlayer) panelMode = 2;
            slideMode = 2;
            scrolling = true;
        }
        else if(key == 32768 || key == 65536)
        {
            // switch rows
            int rowSize = 5;
            // With nine fighters (rows of 5), 2 goes to 7, 4 goes to 9 and is clamped to 8, and 6
            // goes back to 1. With eight fighters (rows of 4), 3 goes to 7 and 4 goes to 0.
            if(Game.unlockedLevel < 8) rowSize = 4;
            if(fighter < rowSize)
            {
                if((fighter += rowSize) == 9) fighter = 8;
                if(fighter == 8 && Game.unlockedLevel < 8) fighter = 7;
            }
            else
            {
                fighter -= rowSize;
            }
            if(forPlayer) panelMode = 2;
            slideMode = 2;
            scrolling = true;
        }
        // The previous value is kept so tick can place the old fighter while it slides out.
        if(forPlayer)
        {
            lastSelectedFighter = this.selectedFighter;
            this.selectedFighter = fighter;
            return;
        }
        lastOpponent = Game.opponentFighter;
        Game.opponentFighter = fighter;
    }

    /**
     * Draws the sliding status strip first and then the fixed top band (border lines, meander rows
     * and logo) over it. So the strip is hidden behind the band at panelOffset and shows below it
     * as panelTracker grows. In phase 1, a status equal to the fighter's name is drawn as that
     * fighter's logo image. Text is not drawn while the strip is closing in panelMode 2.
     */
    private void drawHeader()
    {
        int y = panelTracker.value;
        // draw the background
        GameHud.drawMenuPanel(0, y, Game.screenWidth, panelHeight - panelOffset, true);

        // only draw status text if it's different from the fighter name
        if(phase == 1)
        {
            if(statusText.equals(Game.fighterNames[selectedFighter]))
            {
                Game.graphics.drawImage(fighterLogos[selectedFighter], Game.screenWidth/2 - fighterLogos[selectedFighter].getWidth()/2,
                        y + (panelHeight - panelOffset)/2 - fighterLogos[selectedFighter].getHeight()/2 - 1, 0);
            }
            else
            {
                if(!(panelMode == 2)) TextRenderer.draw(statusText, Game.screenWidth/2 - TextRenderer.width(statusText)/2, y + 2, 16);
            }
        }
        else
        {
            TextRenderer.draw(statusText, Game.screenWidth/2 - TextRenderer.width(statusText)/2, y + 2, 16);
        }

        // decorate the panel border
        Game.graphics.setColor(0x311808);
        Game.graphics.drawLine(0, 0, Game.screenWidth, 0);
        Game.graphics.setColor(0x816141);
        Game.graphics.drawLine(0, 1, Game.screenWidth, 1);
        Game.graphics.setColor(0x462912);
        Game.graphics.drawLine(0, 2, Game.screenWidth, 2);
        Game.graphics.setColor(0x000000);
        Game.graphics.drawLine(0, 3, Game.screenWidth, 3);

        // draw meander top border
        Game.graphics.setColor(0x0E0E0E);
        // Dark band between the two meander rows, behind the logo.
        Game.graphics.fillRect(0, 2 + meanderImage.getHeight(), Game.screenWidth, logoImage.getHeight() + 2);
        for(int i = 0; i < Game.screenWidth; i += meanderImage.getWidth())
        {
            Game.graphics.drawImage(meanderImage, 0 + i, 2, 0);
            Game.graphics.drawImage(meanderImage, 0 + i, 2 + meanderImage.getHeight() + logoImage.getHeight() + 2, 0);
        }

        // draw logo
        Game.graphics.drawImage(logoImage, Game.screenWidth/2 - logoImage.getWidth()/2, meanderImage.getHeight() + 2 + 1, 0);

        // decorate the panel border
        Game.graphics.setColor(0x311808);
        // Border lines along the band's bottom edge at 2 + 2 meander heights + logo height + 2 and
        // the three rows below it, using the same colours as the top edge.
        Game.graphics.drawLine(0, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2,
                Game.screenWidth, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2);
        Game.graphics.setColor(0x816141);
        Game.graphics.drawLine(0, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 1,
                Game.screenWidth, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 1);
        Game.graphics.setColor(0x462912);
        Game.graphics.drawLine(0, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 2,
                Game.screenWidth, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 2);
        Game.graphics.setColor(0x000000);
        Game.graphics.drawLine(0, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 3,
                Game.screenWidth, 2 + 2*meanderImage.getHeight() + logoImage.getHeight() + 2 + 3);
    }

    /**
     * Draws the grid of fighter icons with their frames. The selected frame goes on the player's
     * cursor, or on the free-fight opponent when forPlayer is false. Locked fighters get the grey
     * cover only on the selection screen.
     */
    private void drawFighterIcons(boolean forPlayer)
    {
        // select correct selected index
        int index = this.selectedFighter;
        if(!forPlayer) index = Game.opponentFighter;

        // 4 icons a row when there are only 8 fighters  
        int rowSize = 5;
        if(Game.unlockedLevel < 8) rowSize = 4;

        // 9 fighters visible if exist, 8 if they don't 
        int fighterCount = 9;
        if(Game.unlockedLevel < 8) fighterCount = 8;

        for(int i = 0; i < fighterCount; i++)
        {
            // choose row
            int row;
            if(i < rowSize) row = 0;
            else row = 1;
            // adjust alignment with optional 9th icon
            int align;
            // In a nine-fighter grid, the second row holds four icons and is shifted right by half
            // an icon width. Each row starts from screen centre less half of rowSize slots of icon
            // width plus gap. Example with a 128 pixel screen, 20 pixel icons, the 7 pixel gap and
            // rows of 4: x = 64 - 54 + 0 + 3 = 13, then 40, 67 and 94. The second row lies one
            // icon plus gap below the first.
            if(i >= rowSize && Game.unlockedLevel >= 8) align = 1;
            else align = 0;
            // get position and draw icons
            int posX = Game.screenWidth/2 - rowSize*(iconWidth + iconGap)/2 + i%rowSize*(iconWidth + iconGap) + iconGap/2;
            int posY = Game.screenHeight - 14 - GameHud.getBorderHeight() - 3*iconGap/2 - 2*iconWidth;
            // Frame images are larger than icons, so each frame is drawn back by half the size
            // difference to centre it on its icon.
            int borderOffset = (borderImage.getWidth() - fighterIcons[0].getWidth())/2;
            Game.graphics.drawImage(fighterIcons[i], posX + align*iconWidth/2, posY + row*(iconWidth + iconGap), 0);
            Game.graphics.drawImage(borderImage, posX - borderOffset + align*iconWidth/2, posY + row*(iconWidth + iconGap) - borderOffset, 0);
            // cover locked fighters in gray only on the selection screen
            if(i > Game.unlockedLevel && forPlayer) Game.graphics.drawImage(disabledImage, posX + align*iconWidth/2, posY + row*(iconWidth + iconGap), 0);
        }
        // select row again
        int row;
        // Uses the same position formula as the loop, applied to the selected index.
        int posX = Game.screenWidth/2 - rowSize*(iconWidth + iconGap)/2 + index%rowSize*(iconWidth + iconGap) + iconGap/2;
        int posY = Game.screenHeight - 14 - GameHud.getBorderHeight() - 3*iconGap/2 - 2*iconWidth;
        if(index < rowSize) row = 0;
        else row = 1;
        int align;
        if(index >= rowSize && Game.unlockedLevel >= 8) align = 1;
        else align = 0;
        // draw border highlight
        int borderOffset = (borderSelected.getWidth() - fighterIcons[0].getWidth())/2;
        Game.graphics.drawImage(borderSelected, posX + align*iconWidth/2 - borderOffset,
                posY + row*(iconWidth + iconGap) - borderOffset, 0);
    }

    /**
     * Returns a medal label for a fighter. The campaign reads the medal level from the odd column
     * difficulty*2+1 of Game.records, with levels 0 to 3 mapping to strings 91 to 94. Survival
     * uses the wins in survivalRecords column 0 with thresholds 3, 5 and 8, so 6 wins gives string
     * 93. Any other mode, fewer than 3 survival wins, or a campaign level outside 0 to 3 gives
     * string 91.
     */
    private static String getMedalLabel(int gameMode, int difficulty, int fighter)
    {
        if(gameMode == 0)
        {
            switch(Game.records[fighter][difficulty*2 + 1])
            {
                case 0:
                    return Strings.getString(91);
                case 1:
                    return Strings.getString(92);
                case 2:
                    return Strings.getString(93);
                case 3:
                    return Strings.getString(94);
                default:
                    break;
            }
        }
        else if(gameMode == 1 && Game.survivalRecords[fighter][0] >= 3)
        {
            if(Game.survivalRecords[fighter][0] < 5) return Strings.getString(92);
            else if(Game.survivalRecords[fighter][0] < 8) return Strings.getString(93);
            else return Strings.getString(94);
        }
        return Strings.getString(91);
    }

    /**
     * Handles every key in every phase; key codes are compared exactly. Mostly, 4096 and 131072
     * select, 262144 goes back, and 32768 and 65536 move up and down. Key 2 also forces a gc, and
     * during the menu's first 500 ms of elapsed time every key is ignored. Cheat digits are
     * collected before the active check, and everything after that check runs only on a loaded
     * screen. In phase 0, a page-specific handler runs first and, unless it returns, falls through
     * to the shared message, navigation, select and back handling.
     */
    public final void onKeyPressed(int key)
    {
        //force garbage collection to free memory ASAP
        if(key == 2) System.gc();
        //forbid any input for the first half a second to prevent extra input events
        if(super.elapsed < 500L && phase == 0) return;

        // detect special keys
        if(menu != null && menu.getKind() == 4 && (!Game.unlockCheat || !Game.fightCheat || !Game.aiCheat))
        {
            // Cheat entry runs only on the about page, kind 4, while at least one of the three
            // cheats is still off. Each listed key appends one digit, some digits accept two key
            // codes, and 4194304 deletes the last digit.
            switch(key)
            {
                case 1:
                    cheatBuffer = cheatBuffer + "0";
                    break;
                case 2:
                    cheatBuffer = cheatBuffer + "1";
                    break;
                case 8:
                    cheatBuffer = cheatBuffer + "3";
                    break;
                case 128:
                    cheatBuffer = cheatBuffer + "7";
                    break;
                case 512:
                    cheatBuffer = cheatBuffer + "9";
                    break;
                case 4096:
                    cheatBuffer = cheatBuffer + "5";
                    break;
                case 8192:
                case 8208:
                    cheatBuffer = cheatBuffer + "4";
                    break;
                case 16384:
                case 16448:
                    cheatBuffer = cheatBuffer + "6";
                    break;
                case 32768:
                case 32772:
                    cheatBuffer = cheatBuffer + "2";
                    break;
                case 65536:
                case 65792:
                    cheatBuffer = cheatBuffer + "8";
                    break;
                case 4194304:
                    if(cheatBuffer.length() > 0) cheatBuffer = cheatBuffer.substring(0, cheatBuffer.length() - 1);
                    break;
                default:
                    break;
            }
            // The unlock code opens every fighter and the top tier, then leaves through a screen
            // switch, so the rebuilt menu includes the third difficulty row.
            if(cheatBuffer.equalsIgnoreCase("24267466"))
            {
                cheatBuffer = "";
                Game.unlockCheat = true;
                // unlock all fighters
                Game.unlockedLevel = 8;
                Game.tier = 2;
                active = false;
                Game.screenManager.switchTo(Game.screens[0]);
                return;
            }
            else if(cheatBuffer.equalsIgnoreCase("4523487")) { cheatBuffer = ""; Game.fightCheat = true; }
            else if(cheatBuffer.equalsIgnoreCase("79482424")) { cheatBuffer = ""; Game.aiCheat = true; }
            // drop the buffer once it is no longer the start of any code
            else if(!"24267466".startsWith(cheatBuffer) &&
                    !"4523487".startsWith(cheatBuffer) &&
                    !"79482424".startsWith(cheatBuffer)) cheatBuffer = "";
        }

        //scroll through fights during cheat
        if(Game.fightCheat && key == 16384 && phase == 4 && Game.mode == 0)
        {
            // The stage wraps within 0 to 4 and the opponent follows the player's ladder, so the
            // versus screen can preview any campaign fight.
            Game.stage++;
            if(Game.stage == 5) Game.stage = 0;
            Game.opponentFighter = Game.levelSequences[Game.playerFighter][Game.stage];
        }

        if(Game.fightCheat && key == 8192 && phase == 4 && Game.mode == 0)
        {
            Game.stage--;
            if(Game.stage == -1) Game.stage = 4;
            Game.opponentFighter = Game.levelSequences[Game.playerFighter][Game.stage];
        }

        // Until init has finished, only the cheat keys above are processed.
        if(!active)
        {
            return;
        }

        switch(phase)
        {
            case 0:
                // Snapshot taken before any navigation below changes the page or row.
                menuKind = menu.getKind();
                menuIndex = menu.getIndex();

                switch(menuKind)
                {
                    case 0:
                        // A message open on the root that is neither the queued notice nor the
                        // exit question is the tutorial offer from the first start. Only select
                        // answers it.
                        if(showingMessage && !messageQueued && menuIndex != 4)
                        {
                            if(key != 4096 && key != 131072) break;
                            // start the tutorial fight or close the message, depending on confirmation
                            if(messageBox.isConfirmed())
                            {
                                // Confirmed: a tutorial fight, mode 4 with fighter 0 against
                                // fighter 4, on screen 2.
                                Game.playerFighter = 0;
                                Game.opponentFighter = 4;
                                Game.mode = 4;
                                active = false;
                                showingMessage = false;
                                Game.screenManager.switchTo(Game.screens[2]);
                                return;
                            }
                            panelMode = 1;
                            showingMessage = false;
                            break;
                        }
                        else if(!messageQueued)
                        {
                            switch(menuIndex)
                            {
                                case 0:
                                    if(key != 4096 && key != 131072) break;
                                    panelMode = 1;
                                    // On the very first start, the root's first row shows the
                                    // tutorial question instead of entering the mode list.
                                    // introPending is saved before the question is shown, so it is
                                    // asked only once.
                                    if(Game.introPending)
                                    {
                                        Game.introPending = false;
                                        Game.saveSettings();
                                        if(messageBox == null)
                                            messageBox = new MessageBox();
                                        messageBox.open(Strings.getString(156), true);
                                        messageBox.toggleSelection();
                                        showingMessage = true;
                                        return;
                                    }
                                    break;
                                case 3:
                                    if(key != 4096 && key != 131072) break;
                                    // The about text includes the MIDlet-Version property from the
                                    // application descriptor. The break lets the shared select
                                    // enter root row 3, kind 4, where paint draws this dialog.
                                    showDialog(dialog, Strings.getString(3), Strings.getString(32) +
                                    "\n" + "v." + Game.midlet.getAppProperty("MIDlet-Version")  + "\n\n\n" + Strings.getString(33));
                                    break;
                                case 4:
                                    if(key != 4096 && key != 131072) break;
                                    // The exit row asks before quitting. A confirmed answer
                                    // releases the game; a refusal closes the message.
                                    if(showingMessage)
                                    {
                                        if(messageBox.isConfirmed())
                                        {
                                            // stop the game
                                            active = false;
                                            Game.release();
                                            return;
                                        }
                                        showingMessage = false;
                                        // set correct index on menu option
                                        menu.goBack(menuIndex);
                                        break;
                                    }
                                    if(messageBox == null) messageBox = new MessageBox();
                                    messageBox.open(Strings.getString(48), true);
                                    showingMessage = true;
                                    break;
                                default:
                                    // Other root rows just set the strip to open, and the shared
                                    // select enters their page.
                                    if(key != 4096 && key != 131072) break;
                                    panelMode = 1;
                                    break;
                            }
                        }
                        break;
                    case 1:
                        {
                            // Rows 0 to 2 change their value in place: menu.enter is called and
                            // the row's resulting value is applied, then the handler returns so
                            // the shared select does not enter again. Row 3 closes the strip and
                            // lets the shared select open the language list.
                            if(key != 4096 && key != 131072) break;
                            // the volume, vibration and time limit options
                            int option = menu.getIndex();
                            if(option < 3)
                            {
                                menu.enter();
                                applyMenuOption(option, menu.getItem(menu.getIndex()).value);
                                return;
                            }
                            panelMode = 3;
                            break;
                        }
                    case 2:
                        if(key != 4096 && key != 131072) break;
                        // Rows 0 and 1 fill in the dialog and fall through, so the shared select
                        // opens their kind-12 text page. Row 2 starts the tutorial fight directly.
                        switch(menuIndex)
                        {
                            case 0:
                                showDialog(dialog, Strings.getString(24), Strings.getString(46));
                                break;
                            case 1:
                                showDialog(dialog, Strings.getString(22), Strings.getString(45));
                                break;
                            case 2:
                                // prepare training fight
                                Game.playerFighter = 0;
                                Game.opponentFighter = 4;
                                Game.mode = 4;
                                if(Game.introPending)
                                {
                                    Game.introPending = false;
                                    Game.saveSettings();
                                }
                                active = false;
                                showingMessage = false;
                                Game.screenManager.switchTo(Game.screens[2]);
                                return;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        if(key != 4096 && key != 131072) break;
                        // Choosing a mode clears resetPending. Campaign and survival read their
                        // saved slots, 0 and 1, and record whether a save exists. Survival without
                        // a save skips the resume page entirely; the other modes reach their next
                        // page through the shared select.
                        Game.resetPending = false;
                        if(menuIndex == CAMPAIGN_ITEM)
                        {
                            Game.mode = 0;
                            // read the saved game
                            noSavedGame = !Game.loadResumeState(0);
                        }
                        else if(menuIndex == SURVIVAL_ITEM)
                        {
                            Game.mode = 1;
                            // read the saved game
                            noSavedGame = !Game.loadResumeState(1);
                            if(noSavedGame) { resumeFighterSelect(); return; }
                        }
                        else if(menuIndex == FREE_FIGHT_ITEM)
                        {
                            Game.mode = 2;
                        }
                        else if(menuIndex == MULTIPLAYER_ITEM)
                        {
                            Game.mode = 3;
                        }
                        panelMode = 3;
                        break;
                    case 6:
                        if(key != 4096 && key != 131072) break;
                        // The difficulty row index equals the difficulty value; the third row
                        // exists only from tier 2.
                        switch(menuIndex)
                        {
                            case 0:
                                Game.difficulty = 0;
                                break;
                            case 1:
                                Game.difficulty = 1;
                                break;
                            case 2:
                                Game.difficulty = 2;
                                break;
                            default:
                                break;
                        }
                        resumeFighterSelect();
                        return;
                    case 7:
                        if(key != 4096 && key != 131072) break;
                        // Host and browse show a waiting dialog and start networking. Rows 2 to 4
                        // join remembered peer slot menuIndex - 2. The shared select then enters
                        // the matching waiting page.
                        switch(menuIndex)
                        {
                            case 0:
                                showDialog(dialog, Strings.getString(55), Strings.getString(58));
                                Network.startHosting();
                                break;
                            case 1:
                                showDialog(dialog, Strings.getString(56), Strings.getString(58));
                                Network.startBrowsing();
                                searching = true;
                                break;
                            case 2:
                            case 3:
                            case 4:
                                showDialog(dialog, Strings.getString(57), Strings.getString(58));
                                Network.joinPeer(menuIndex - 2);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 8:
                    case 9:
                        // Back cancels the search or hosting and returns to the multiplayer page
                        // with the cursor on the row that started it. Every other key on these
                        // pages is ignored.
                        if(key == 262144)
                        {
                            searching = false;
                            // close network threads
                            Network.stop(false);
                            if(menuKind == 8)
                            {
                                menu.jumpTo(7, 0);
                                return;
                            }
                            menu.jumpTo(7, 1);
                            return;
                        }
                        // waiting pages: select must not enter a device list left from an earlier search
                        return;
                    case 10:
                        // Back from the found-device list stops networking and returns to the
                        // browse row. Select passes the chosen row to Network.setChoice.
                        if(key == 262144)
                        {
                            menu.jumpTo(7, 1);
                            panelMode = 3;
                            Network.stop(false);
                            return;
                        }
                        if(key != 4096 && key != 131072) break;
                        Network.setChoice(menuIndex);
                        break;
                    case 11:
                        if(key != 4096 && key != 131072) break;
                        // see if confirmation message is active
                        if(showingMessage)
                        {
                            // Answer to the start-over question. No returns to the page; yes
                            // clears resetPending and, in survival, goes to selection. In the
                            // campaign it falls through to the shared select, which enters the
                            // child of row 1, the difficulty page.
                            showingMessage = false;
                            if(!messageBox.isConfirmed()) return;
                            Game.resetPending = false;
                            if(Game.mode == 1)
                            {
                                resumeFighterSelect();
                                return;
                            }
                        }
                        else if(menuIndex == 0)
                        {
                            // restore game mode, get back to full status
                            restoreSavedState();
                            // Continue: the saved mode, stage, fighters, score and difficulty have
                            // been restored, and the run is marked as resumed through
                            // resetPending. The campaign shows its versus screen first, while
                            // other modes go straight to the fight screen.
                            selectedFighter = Game.playerFighter;
                            Game.resetPending = true;
                            if(Game.mode == 0)
                            {
                                phase = 4;
                                panelMode = 0;
                                panelTracker.decrease(10000);
                                active = false;
                                Game.screenManager.switchTo(Game.screens[0]);
                                return;
                            }
                            active = false;
                            Game.screenManager.switchTo(Game.screens[2]);
                        }
                        else if(menuIndex == 1)
                        {
                            if(messageBox == null) messageBox = new MessageBox();
                            messageBox.open(Strings.getString(47), true);
                            showingMessage = true;
                            return;
                        }
                        panelMode = 3;
                        break;
                    case 13:
                        if(key != 4096 && key != 131072) break;
                        // save selected language
                        Game.language = menu.getIndex();
                        // The language index is the picked row. The screen then reloads so every
                        // label is rebuilt in the new language.
                        Game.stringTable.setLanguage(menu.getIndex());
                        statusText = Strings.getString(19);
                        Game.saveSettings();
                        panelMode = 1;
                        active = false;
                        Game.screenManager.switchTo(Game.screens[0]);
                        return;
                    default:
                        break;
                }
                // check for confirmation dialog
                if(showingMessage)
                {
                    // direct exit
                    if(key == 262144)
                    {
                        showingMessage = false;
                        messageQueued = false;
                        return;
                    }
                    // change between options
                    if(key == 32768)
                    {
                        messageBox.toggleSelection();
                    }
                    if(key == 65536)
                    {
                        messageBox.toggle();
                    }
                    // close queued message
                    if((key != 4096 && key != 131072) || !messageQueued) break;
                    // Reached only for a queued notice. For an unanswered question, the break
                    // above leaves the phase switch, so the navigation below never runs while a
                    // message is open.
                    messageQueued = false;
                    showingMessage = false;
                    panelMode = 0;
                    return;
                }
                // move up through menu
                if(key == 32768)
                {
                    // Landing on the disabled row while tier is 0 moves straight back, so the
                    // cursor cannot rest there. Dialog scrolling here uses a step of zero.
                    menu.moveUp();
                    // skip disabled options
                    if(menu.getItem(menu.getIndex()).label().equals(Strings.getString(14)) && Game.tier == 0) menu.moveDown();
                    // scroll text
                    if(dialog != null) dialog.scrollUp(0);
                }
                // move down through menu
                if(key == 65536)
                {
                    menu.moveDown();
                    // skip disabled options
                    if(menu.getItem(menu.getIndex()).label().equals(Strings.getString(14)) && Game.tier == 0) menu.moveUp();
                    // scroll text
                    if(dialog != null) dialog.scrollDown(0);
                }
                // select option
                if(key == 4096 || key == 131072)
                {
                    // Before entering, the page and row are recorded so back can return to them,
                    // and the previous selection is kept for one more level.
                    prevMenuKind = menu.getKind();
                    prevSelection = selection;
                    selection = menu.getIndex();
                    menu.enter();

                    // without a saved game, go straight to New game
                    if(noSavedGame && prevMenuKind == 5 && (selection == CAMPAIGN_ITEM || selection == SURVIVAL_ITEM))
                    {
                        // Entering the campaign opened the resume page at row 0. Moving down to
                        // row 1 and entering again lands on the difficulty page.
                        menu.moveDown();
                        menu.enter();
                    }

                    // normal update of status bar
                    if(panelMode == 1)
                    {
                        // The strip text is only changed here while the strip is open. When it is
                        // closing in panelMode 3, tick sets the text once the strip has closed.
                        switch(menu.getKind())
                        {
                            case 1:
                                statusText = Strings.getString(1);
                                break;
                            case 2:
                                statusText = Strings.getString(2);
                                break;
                            case 5:
                                statusText = Strings.getString(7);
                                break;
                            case 7:
                                statusText = Strings.getString(59);
                                break;
                            case 10:
                                statusText = Strings.getString(60);
                                break;
                            case 11:
                                statusText = Strings.getString(18);
                                break;
                            case 13:
                                statusText = Strings.getString(19);
                                break;
                            default:
                                break;
                        }
                        if(phase == 1)
                        {
                            statusText = Strings.getString(16);
                        }
                    }
                }
                // back to previous screen
                if(key == 262144)
                {
                    if(menu.getKind() == 1)
                    {
                        // make sure options are saved
                        Game.saveSettings();
                    }
                    // Pages directly under the root use 2, which only closes the strip. The deeper
                    // pages listed use 3, which reopens the strip with the text of the page
                    // reached.
                    switch(menu.getKind())
                    {
                        case 1:
                        case 2:
                        case 5:
                            panelMode = 2;
                            break;
                        case 6:
                        case 7:
                        case 11:
                        case 13:
                            panelMode = 3;
                            break;
                        default:
                            break;
                    }
                    // The difficulty page hangs under two parents, so back jumps to the recorded
                    // page and row instead of calling goBack.
                    if(menu.getKind() == 6)
                    {
                        menu.jumpTo(prevMenuKind, selection);
                    }
                    else if(menu.getKind() != 0)
                    {
                        menu.goBack(selection);
                    }
                    // Drops one level from the remembered selection path.
                    selection = prevSelection;
                    return;
                }
                break;
            case 1:
                // After sending our choice in a network game, only back is accepted until the
                // peer's choice arrives.
                if(Game.mode == 3 && choiceSent && key != 262144) return;
                moveCursor(key, true);
                // Here only 4096 confirms a fighter, while 131072 opens the details below. A
                // locked fighter ignores the confirm.
                if(key == 4096)
                {
                    // go to battle only if icon is unlocked
                    if(selectedFighter <= Game.unlockedLevel)
                    {
                        Game.playerFighter = selectedFighter;
                        Game.stage = 0;
                        Game.score = 0;

                        // depending on gamemode check conditions
                        switch(Game.mode)
                        {
                            case 0:
                                // The campaign opponent is the first entry of the player's ladder.
                                Game.opponentFighter = Game.levelSequences[Game.playerFighter][Game.stage];
                                phase = 4;
                                break;
                            case 1:
                                // Survival starts at full health, the easiest difficulty and the
                                // first ladder entry. If that entry is the player's own fighter,
                                // both the stage and the opponent index move up by one.
                                Game.carriedHealth = 100;
                                Game.difficulty = 0;
                                Game.opponentFighter = Game.ladder[0];
                                // skip the opponent if it is the player's own fighter
                                if(Game.opponentFighter == Game.playerFighter)
                                {
                                    Game.stage++;
                                    Game.opponentFighter++;
                                }
                                active = false;
                                Game.screenManager.switchTo(Game.screens[2]);
                                return;
                            case 2:
                                phase = 4;
                                break;
                            case 3:
                                {
                                    // Fighter choice message: byte 0 is the type, 0, and byte 1 is
                                    // the fighter index; tick expects the same format from the
                                    // peer. If the peer's choice is already in, play continues to
                                    // the fight screen; otherwise it waits on the dialog.
                                    byte[] buffer = new byte[2];
                                    buffer[0] = 0;
                                    buffer[1] = (byte) Game.playerFighter;
                                    Network.send(buffer);
                                    choiceSent = true;

                                    showDialog(dialog, Strings.getString(61), Strings.getString(62));
                                    if(Game.opponentFighter == -1)
                                        return;
                                    break;
                                }
                            default:
                                break;
                        }
                        // Campaign and free fight go to the versus screen, phase 4, through a
                        // reload, while network play goes straight to the fight.
                        panelMode = 0;
                        panelTracker.decrease(10000);

                        active = false;
                        // check transition from network game
                        if(Game.mode == 3)
                        {
                            Game.screenManager.switchTo(Game.screens[2]);
                            return;
                        }
                        Game.screenManager.switchTo(Game.screens[0]);
                        return;
                    }
                    break;
                }
                if(key == 131072 && selectedFighter <= Game.unlockedLevel)
                {
                    // show details of the fighter
                    phase = 2;
                    if(Game.mode == 0)
                    {
                        // Campaign details show the even records column for this difficulty, the
                        // medal label and the description. Survival uses both survivalRecords
                        // columns.
                        dialog.body = Strings.getString(87) + ": " + Game.records[selectedFighter][Game.difficulty*2] +
                            "\n" + Strings.getString(90) + ": " + getMedalLabel(Game.mode, Game.difficulty, selectedFighter) + "\n\n" +
                                 getFighterDescription(selectedFighter);
                    }
                    else if(Game.mode == 1)
                    {
                        dialog.body = Strings.getString(87) + ": " + Game.survivalRecords[selectedFighter][1] +
                                "\n" + Strings.getString(108) + ": " + Game.survivalRecords[selectedFighter][0] + "\n" +
                                Strings.getString(90) + ": " + getMedalLabel(Game.mode, Game.difficulty, selectedFighter) + "\n\n" +
                                getFighterDescription(selectedFighter);
                    }
                    else
                    {
                        dialog.body = getFighterDescription(selectedFighter);
                    }
                    dialog.setTitle(Game.fighterNames[selectedFighter]);
                    dialog.activate();
                    dialog.show();
                    return;
                }
                if(key == 262144)
                {
                    // Leaving selection returns to the menu. In network play it also stops
                    // networking and goes back to the multiplayer page.
                    enterMenu();
                    panelMode = 3;
                    choiceSent = false;
                    if(Game.mode == 3)
                    {
                        Network.stop(false);
                        // get back to network menu
                        menu.jumpTo(7, 0);
                    }
                    active = false;
                    Game.screenManager.switchTo(Game.screens[0]);
                    return;
                }
                break;
            case 2:
                // Closing the details dialog returns to selection without a reload.
                if(key == 262144)
                {
                    // fighter selection detailed results
                    phase = 1;
                    return;
                }
                break;
            case 3:
                // Either select key closes the dialog over the menu.
                if(key == 4096 || key == 131072)
                {
                    enterMenu();
                    return;
                }
                break;
            case 4:
                // check for confirmation dialog
                if(showingMessage)
                {
                    // change between options
                    if(key == 32768)
                    {
                        messageBox.toggleSelection();
                    }
                    if(key == 65536)
                    {
                        messageBox.toggle();
                    }
                    if(key != 131072 && key != 4096)
                    {
                        // direct exit
                        if(key == 262144)
                        {
                            showingMessage = false;
                            return;
                        }
                        return;
                    }
                    // A confirmed leave saves a resume point for the current stage with fresh
                    // round values, then returns to the main menu root.
                    if(messageBox.isConfirmed())
                    {
                        storeResumePoint();
                        showingMessage = false;
                        resetMenu();
                        active = false;
                        Game.screenManager.switchTo(Game.screens[0]);
                        return;
                    }
                    showingMessage = false;
                    return;
                }
                if(key != 131072 && key != 4096)
                {
                    if(key == 262144)
                    {
                        // In free fight, back returns to selection.
                        if(Game.mode == 2)
                        {
                            resumeFighterSelect();
                            Game.screenManager.switchTo(Game.screens[0]);
                            return;
                        }
                        // first opponent or a resumed game? back to the fighter selection (when chosen from the difficulty page) or to the menu
                        if(Game.stage == 0 || Game.resetPending)
                        {
                            phase = 1;
                            // menuKind still holds the last menu page. Coming from the difficulty
                            // page returns to selection; otherwise it returns to the menu with its
                            // strip refreshing.
                            if(menuKind == 6)
                            {
                                resumeFighterSelect();
                            }
                            else
                            {
                                panelMode = 3;
                                enterMenu();
                            }
                            active = false;
                            Game.screenManager.switchTo(Game.screens[0]);
                            return;
                        }
                        // ask before leaving a started sequence
                        if(messageBox == null) messageBox = new MessageBox();
                        messageBox.open(Strings.getString(49), true);
                        showingMessage = true;
                    }
                    // In free fight, keys other than select and back move the opponent cursor.
                    if(Game.mode == 2)
                    {
                        moveCursor(key, false);
                        return;
                    }
                    break;
                }
                // Starting the last campaign stage resets the menu to phase 0 at root row 0 before
                // the fight begins.
                if(Game.mode == 0 && Game.stage == Game.levelSequences[Game.playerFighter].length - 1)
                {
                    enterMenu();
                    menu.jumpTo(0, 0);
                }
                active = false;
                Game.screenManager.switchTo(Game.screens[2]);
                return;
            default:
                break;
        }
    }

    /**
     * Pages the dialog on key release while on the menu or the details view: 65536 goes forward
     * and 32768 goes back. The dialog is stepped even when it is not being drawn.
     */
    public final void onKeyReleased(int key)
    {
        if((phase == 0 || phase == 2) && dialog != null)
        {
            if(key == 65536)
            {
                dialog.nextPage();
                return;
            }
            if(key == 32768) dialog.previousPage();
        }
    }

    /**
     * On event 2, restarts the track for the current phase if music is on: 18 on the selection
     * views and 17 everywhere else, including the versus screen.
     */
    public final void onStateChanged(long event)
    {
        if(event == 2L && Game.musicVolume != 0)
        {
            if(phase == 1 || phase == 2)
            {
                Game.sfx.playMusic(18);
                return;
            }
            Game.sfx.playMusic(17);
        }
    }

    /**
     * Advances one frame. It handles delayed fighter rebuilds, network polling, dialog scrolling,
     * the strip, slide and pulse animations, and then per-phase fighter placement and scene
     * updates. Animation steps scale with super.delta: the strip and slide move 4 units per unit
     * of delta, so the full 400 unit slide takes 100 units of delta.
     */
    public final void tick()
    {
        // safety check
        if(!active) return;

        // in fighter selector
        if(phase == 1 || (phase == 4 && Game.mode == 2))
        {
            // check if the system is waiting some frames before reset
            if(waitFrames > 0)
            {
                waitFrames--;
                // time to load the new fighter
                if(waitFrames == 0)
                {
                    // The free-fight versus screen rebuilds the opponent; selection rebuilds the
                    // player.
                    if(phase == 4)
                    {
                        // re-create enemy fighter
                        enemyFighter = createFighter(enemyFighter, Game.opponentFighter, false);
                        enemyFighter.setHealth(1);
                        enemyFighter.enterIdle();
                        playerFighter.opponent = enemyFighter;
                        enemyFighter.opponent = playerFighter;
                    }
                    else
                    {
                        // re-create player fighter
                        playerFighter = createFighter(playerFighter, selectedFighter, true);
                        playerFighter.setHealth(1);
                        if(phase != 1) playerFighter.enterIdle();
                        // The player rebuild also snaps the strip closed and sets the new name,
                        // and panelMode 1 below then reopens it.
                        panelTracker.decrease(10000 * 1000);
                        showingName = true;
                        statusText = Game.fighterNames[selectedFighter];
                    }
                    // inform there is no more scrolling
                    scrolling = false;
                    // now create the new tween
                    slideMode = 1;
                    // The new fighter starts at the slide's far end and slides back in as
                    // slideMode 1 drives the tracker down.
                    slideTracker.increase(100 * 1000);
                    panelMode = 1;
                    cycleTimer = 0;
                }
            }
        }
        // check for multiplayer network functionality
        if(!active) return;
        if(Game.mode == 3)
        {
            // check multiplayer status
            Network.poll();

            // if peer is ready, go to fighter selection
            if(phase == 0 && Network.isReady())
            {
                // Once connected, both peers go to fighter selection with no opponent choice yet.
                choiceSent = false;
                Game.opponentFighter = -1;
                menu.jumpTo(7, 0);
                panelMode = 1;
                resumeFighterSelect();
            }

            // find new peer
            if(phase == 0 && (menu.getKind() == 8 || menu.getKind() == 9) && !Network.isReady() && !Network.isBusy() && Network.isDiscoveryComplete())
            {
                // Discovery has finished on a waiting page. Found hosts replace any previous list
                // page (kind 10); otherwise a no-device dialog is shown in phase 3 and networking
                // stops.
                searching = false;
                // check if the search has found hosting devices
                if(Network.pendingPeers() > 0)
                {
                    MenuItem[] peerItems = new MenuItem[Network.pendingPeers()];
                    for(int i = 0; i < Network.pendingPeers(); i++) peerItems[i] = new MenuItem(Network.peerLabel(i), null);
                    // add remote address list
                    menu.dropNode(10);
                    menu.addNode(10, new int[]{ 0, MULTIPLAYER_ITEM, 1, 0 }, peerItems);
                    menu.jumpTo(10, 0);
                    panelMode = 3;
                }
                else
                {
                    phase = 3;
                    menu.jumpTo(7, 0);
                    panelMode = 1;
                    showDialog(dialog, Strings.getString(63), Strings.getString(64));
                    Network.stop(false);
                }
            }

            // an enemy fighter has been selected
            if(phase == 1)
            {
                searching = false;
                // Lost peer: the screen reloads onto the multiplayer page in phase 3 with the
                // connection dialog shown.
                if(Network.isDisconnected())
                {
                    Network.stop(false);
                    menu.jumpTo(7, 0);
                    statusText = Strings.getString(59);
                    panelMode = 0;
                    panelTracker.decrease(100 * 1000);
                    choiceSent = false;
                    phase = 3;
                    showDialog(dialog, Strings.getString(10), Strings.getString(54));
                    active = false;
                    Game.screenManager.switchTo(Game.screens[0]);
                    return;
                }
                else if(Network.hasData())
                {
                    byte[] buffer = Network.read();
                    // Only messages of type 0 whose fighter index is within both the name list and
                    // the placement table are accepted; a type-0 message with a bad index ends the
                    // tick here. If our choice was already sent, the fight starts; otherwise the
                    // pick is stored, and sending ours later starts the fight.
                    if (buffer != null && buffer.length > 1 && buffer[0] == 0)
                    {
                        if(buffer[1] < 0 || buffer[1] >= Game.fighterNames.length || buffer[1] >= enemyPositions.length)
                            return;
                        Game.opponentFighter = buffer[1];
                        if(choiceSent)
                        {
                            panelMode = 0;
                            active = false;
                            Game.screenManager.switchTo(Game.screens[2]);
                        }
                        return;
                    }
                }
            }
        }

        // scroll current dialog
        if(dialog != null)
        {
            // The masks hold the 32768 and 65536 bits used for up and down elsewhere, plus one
            // other bit each.
            if((super.keyBits & 0x8004) != 0)
            {
                dialog.scrollUp((int)super.delta);
            }
            else if((super.keyBits & 0x10100) != 0)
            {
                dialog.scrollDown((int)super.delta);
            }
        }

        // The slide animates everywhere except the campaign versus screen, where the phase-4 code
        // below drives it.
        if(phase != 4 || (Game.mode == 2 && phase == 4))
        {
            if(slideMode == 2) slideTracker.increase((int)super.delta * 4);
            else if(slideMode == 1) slideTracker.decrease((int)super.delta * 4);
        }
        // close the status panel, then show the new status text
        if(panelMode == 3)
        {
            panelTracker.decrease((int)super.delta * 4);
            // Once the strip is fully closed, the text for the current page is chosen and the
            // strip reopens.
            if(panelTracker.value <= panelOffset)
            {
                panelMode = 1;
                switch(menu.getKind())
                {
                    case 1:
                        statusText = Strings.getString(1);
                        break;
                    case 2:
                        statusText = Strings.getString(2);
                        break;
                    case 5:
                        statusText = Strings.getString(7);
                        break;
                    case 6:
                        statusText = Strings.getString(12);
                        break;
                    case 7:
                        statusText = Strings.getString(59);
                        break;
                    case 10:
                        statusText = Strings.getString(60);
                        break;
                    case 11:
                        statusText = Strings.getString(18);
                        break;
                    case 13:
                        statusText = Strings.getString(19);
                        break;
                    default:
                        break;
                }
                // Selection alternates between the fighter's name and a record line: the campaign
                // score for this difficulty, the survival wins, or the free-fight label.
                if(phase == 1)
                {
                    if(firstEntry)
                    {
                        statusText = Strings.getString(16);
                        firstEntry = false;
                    }
                    else
                    {
                        if(showingName)
                            statusText = Game.fighterNames[selectedFighter];
                        else
                        {
                            if(Game.mode == 0)
                                statusText = Strings.getString(87) + ": " + Game.records[selectedFighter][Game.difficulty*2];
                            else if(Game.mode == 1)
                                statusText = Strings.getString(88) + ": " + Game.survivalRecords[selectedFighter][0] + " " + Strings.getString(38);
                            else if(Game.mode == 2)
                                statusText = Strings.getString(11);
                        }
                    }
                }
            }
        }
        // Opening waits while a fighter slides out, so the new name appears after the rebuild.
        if(panelMode == 1)
        {
            if(!scrolling)
                panelTracker.increase((int)super.delta * 4);
        }
        else if(panelMode == 2)
        {
            panelTracker.decrease((int)super.delta * 4);
        }

        // update elapsed time for arrow pulse
        if(!showingMessage)
        {
            pulseTime += super.delta;
            // The pulse pauses while a message is open.
            if(pulseTime > 700) pulseTime -= 700;
        }

        // transition from campaign to fight
        if(phase == 4)
        {
            // increase icon selection animation
            if(Game.stage > 0) iconTracker.increase((int)super.delta * 2);
            else iconTracker.increase(10*1000);
            // On the first stage the arrow is placed at once, while later stages move it from the
            // previous icon at 2 per unit of delta. The versus image drops in at 8 per unit of
            // delta only after the arrow arrives. The fighters close in only after the versus
            // image has reached its lowest position.
            if(iconTracker.value >= 7 + fighterIcons[0].getWidth())
            {
                versusTracker.increase((int)super.delta * 8);
            }
            // versus image reached center, reduce distance between fighters now
            if(versusTracker.value >= Game.screenHeight/2 + menuVsImage.getHeight()/2 - 5 && !scrolling)
                slideTracker.decrease((int)super.delta * 2);

            // The player stands at a fixed spot. The opponent's first placement value includes
            // slideTracker, so a slide of 400 puts the opponent 400 units further out than at
            // rest.
            if(playerFighter != null)
                playerFighter.placeAt(-140 + playerPositions[Game.playerFighter][0], playerPositions[Game.playerFighter][1], playerPositions[Game.playerFighter][2], -512 + playerPositions[Game.playerFighter][3]);

            if(!scrolling && waitFrames == 0)
            {
                if(enemyFighter != null)
                    enemyFighter.placeAt(slideTracker.value + 160 + enemyPositions[Game.opponentFighter][0], enemyPositions[Game.opponentFighter][1], enemyPositions[Game.opponentFighter][2], enemyPositions[Game.opponentFighter][3] + 640*4);
            }
            else
            {
                if(enemyFighter != null)
                    enemyFighter.placeAt(slideTracker.value + 160 + enemyPositions[lastOpponent][0], enemyPositions[lastOpponent][1], enemyPositions[lastOpponent][2], enemyPositions[lastOpponent][3] + 640*4);
            }

            // fix the cameras on position
            cameraPivot.moveTo(0, 250, 0);
            camera.moveTo(0, 250, 400);

            // update opponents physics
            if(playerFighter != null && enemyFighter != null) playerFighter.tick(super.delta);
            if(enemyFighter != null) enemyFighter.tick(super.delta);

            // validate scene changes
            camera.update(false);
            scene.update(false);

            // once the slide finished, release the fighter and rebuild it a few frames later
            if(scrolling && Game.mode == 2 && slideTracker.value >= 200 + 200)
            {
                // In free fight, once the old opponent has fully slid out to 400, it is released
                // and rebuilt two ticks later with the new index.
                scrolling = false;
                if(enemyFighter != null) enemyFighter.dispose();
                enemyFighter = null;
                waitFrames = 2;
            }
        }
        // fighter selection
        else if(phase == 1 || phase == 2)
        {
            // In network play a disconnect here only switches the menu page back; the phase-1
            // check above handles the reload.
            if(Game.mode == 3)
            {
                Network.poll();
                if(Network.isDisconnected())
                {
                    menu.jumpTo(7, 0);
                    panelMode = 1;
                }
            }

            // check if the system is ready to switch between lines
            cycleTimer += super.delta;
            if(cycleTimer >= 3500)
            {
                cycleTimer = 0;
                panelMode = 3;
                // flip line
                showingName = !showingName;
            }

            // animate the attribute bars towards the selected fighter's values
            for(int i = 0; i < 4; i++)
            {
                // Bars move by at least 6 a tick, or by delta/12 if that is larger, and stop
                // exactly on target. Going from 0 to a weight of 3 (target 75) at a delta of 40
                // takes 13 ticks: 12 steps of 6 reach 72, and the 13th is clamped to 75.
                if(attributeValues[i] < Game.attrWeights[selectedFighter][i]*25)
                {
                    attributeValues[i] += MathUtil.max(6, (int)super.delta/12);
                    if(attributeValues[i] > Game.attrWeights[selectedFighter][i]*25)
                        attributeValues[i] = Game.attrWeights[selectedFighter][i]*25;
                }
                else if(attributeValues[i] > Game.attrWeights[selectedFighter][i]*25)
                {
                    attributeValues[i] -= MathUtil.max(6, (int)super.delta/12);
                    if(attributeValues[i] < Game.attrWeights[selectedFighter][i]*25)
                        attributeValues[i] = Game.attrWeights[selectedFighter][i]*25;
                }
            }

            // The camera and pivot follow the slide along z, so sliding moves the view while the
            // fighter keeps its placement.
            cameraPivot.moveTo(-350, 200, 50 + slideTracker.value);
            camera.moveTo(500, 200, 300 + slideTracker.value);

            // While scrolling or waiting for the rebuild, the old fighter keeps its own placement
            // row.
            if(!scrolling && waitFrames == 0)
            {
                if(playerFighter != null)
                    playerFighter.placeAt(selectPositions[selectedFighter][0], selectPositions[selectedFighter][1], selectPositions[selectedFighter][2], selectPositions[selectedFighter][3]);
            }
            else
            {
                if(playerFighter != null)
                    playerFighter.placeAt(selectPositions[lastSelectedFighter][0], selectPositions[lastSelectedFighter][1], selectPositions[lastSelectedFighter][2], selectPositions[lastSelectedFighter][3]);
            }

            if(playerFighter != null) playerFighter.tick(super.delta);

            // validate scene changes
            camera.update(false);
            scene.update(false);

            // once the slide finished, release the fighter and rebuild it a few frames later
            if(scrolling && panelTracker.value <= panelOffset && slideTracker.value >= 200 + 200)
            {
                // The rebuild waits until the strip is closed as well as the slide finished.
                scrolling = false;
                if(playerFighter != null) playerFighter.dispose();
                playerFighter = null;
                Debug.clear();
                waitFrames = 2;
            }
        }
        // menu with fighting background
        else
        {
            // update camera and simulate fighters
            if(leftFighter != null)
            {
                // updateCamera reads both fighters, and the check on leftFighter alone covers both
                // because step 7 creates them together.
                updateCamera();
                leftFighter.tick(super.delta);
                rightFighter.tick(super.delta);
            }
            // update AIs when navigating menu
            if(fighterAis != null)
            {
                for(int i = 0; i < fighterAis.length; i++)
                {
                    if(fighterAis[i] != null) fighterAis[i].update(super.delta);
                }
            }

            // validate scene changes
            camera.update(false);
            scene.update(false);
        }
    }

    /**
     * Maps a roster index from 0 to 8 to its description string; the string indices are not in
     * roster order. Any other index returns a fixed placeholder text.
     */
    private static String getFighterDescription(int fighter)
    {
        switch(fighter)
        {
            case 0:
                return Strings.getString(70);
            case 1:
                return Strings.getString(65);
            case 2:
                return Strings.getString(69);
            case 3:
                return Strings.getString(66);
            case 4:
                return Strings.getString(73);
            case 5:
                return Strings.getString(68);
            case 6:
                return Strings.getString(72);
            case 7:
                return Strings.getString(71);
            case 8:
                return Strings.getString(67);
        }
        return "wrong id";
    }

    // draw the menu screens
    public final void paint()
    {
        //safety test
        if(!active) return;
        // Each phase draws its 2D layer on top of what renderScene drew. drawHeader comes first in
        // every phase, so the overlays cover it.
        switch(phase)
        {
            case 0:
            case 3:
                drawHeader();

                // position panel correctly
                GameHud.drawBackdropAt(Game.screenHeight - 14 - GameHud.getFooterHeight()/2 - (itemCount + 1)*10/2, Game.screenHeight - 14);
                // Footer labels depend on the page: the root passes no third label and the options
                // page uses its own first label. The about and text pages draw their footer
                // together with the dialog further down.
                if(menu.getKind() == 0)
                {
                    GameHud.drawFooterText(Strings.getString(5), "drawArrows()", null);
                }
                else if(menu.getKind() == 1)
                {
                    GameHud.drawFooterText(Strings.getString(44), "drawArrows()", Strings.getString(6));
                }
                else if(menu.getKind() != 4 && menu.getKind() != 12)
                {
                    GameHud.drawFooterText(Strings.getString(5), "drawArrows()", Strings.getString(6));
                }

                // set smallest font
                TextRenderer.setFont((byte) 0);

                // don't show text until it is safe to print it 
                if(!menu.isEmpty())
                {
                    // show vertical menu
                    int yPos = Game.screenHeight - 14 - GameHud.getFooterHeight()/2 -
                                   menu.getCount()*10/2 + 1;
                    // Rows are 10 pixels apart and centred on the footer midpoint: with 4 rows,
                    // yPos starts 20 pixels above that midpoint, plus 1.
                    for(int i = 0; i < menu.getCount(); i++)
                    {
                        String buttonText = menu.getItem(i).label();
                        // draw arrows around the active option
                        if(i == menu.getIndex())
                        {
                            // The pulse advances in 116 ms steps through 0, 1, 2, 3 and back to 2,
                            // 1, 0 over 700 ms; for example, 600 ms gives step 5 and offset 1. The
                            // arrows move outward by that many pixels.
                            int pulse = pulseTime/116;
                            if(pulse > 2) pulse = 6 - pulse;
                            if(pulse < 0) pulse = 0;
                            GameHud.drawSideArrow(true, Game.screenWidth/2 - TextRenderer.width(buttonText)/2 - pulse, yPos + menu.getIndex()*10);
                            TextRenderer.draw(buttonText, Game.screenWidth>>1, yPos + i*10, 12);
                            GameHud.drawSideArrow(false, Game.screenWidth/2 + TextRenderer.width(buttonText)/2 + pulse, yPos + menu.getIndex()*10);
                            continue;
                        }
                        TextRenderer.draw(buttonText, Game.screenWidth>>1, yPos + i*10, 12);
                    }

                    // draw line under disabled option
                    for(int i = 0; i < menu.getCount(); i++)
                    {
                        String buttonText = menu.getItem(i).label();
                        // Strikes through the disabled difficulty label while tier is 0.
                        if(buttonText.equals(Strings.getString(14)) && Game.tier == 0)
                        {
                            Game.graphics.setColor(0x987440);
                            Game.graphics.drawLine(Game.screenWidth/2 - TextRenderer.width(buttonText)/2 - 2, yPos + i*10 + 5,
                                Game.screenWidth/2 + TextRenderer.width(buttonText)/2 + 2, yPos + i*10 + 5);
                        }
                    }
                }

                // The about and text pages, the network waiting pages and phase 3 are drawn with
                // the dialog over a darkened menu.
                if(menu.getKind() == 4 || menu.getKind() == 12 ||
                   menu.getKind() == 9 || menu.getKind() == 8 || phase == 3)
                {
                    // darken the background behind the dialog
                    GameHud.drawFilterBackground();

                    // draw dialog over background
                    dialog.draw((int)super.delta);
                    // The clip is reset to the whole screen after the dialog is drawn and before
                    // the footer.
                    Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);

                    if(phase == 0)
                    {
                        GameHud.drawFooterText(null, "drawArrows()", Strings.getString(6));
                    }
                    else
                    {
                        GameHud.drawFooterText(Strings.getString(5), "drawArrows()", null);
                    }
                }

                // check if a message is being shown
                if(showingMessage && messageBox != null)
                {
                    // darken screen
                    GameHud.drawFilterBackground();
                    messageBox.draw((int)super.delta);
                    GameHud.drawFooterText(Strings.getString(5), null, Strings.getString(6));
                }

                // display cheats
                if(menu.getKind() == 4 && (Game.fightCheat || Game.unlockCheat || Game.aiCheat))
                {
                    // Lists the active cheats in the corner of the about page.
                    String text = "Cheats activated: ";
                    if(Game.fightCheat) text += " | fight";
                    if(Game.unlockCheat) text += " | unlock";
                    if(Game.aiCheat) text += " | AI";
                    TextRenderer.draw(text, 2, 2, 0);
                    return;
                }

                break;
            case 1:
            case 2:
                {
                    drawHeader();

                    // The backdrop spans both grid rows plus border and gap space down to the 14
                    // pixels above the bottom edge.
                    GameHud.drawBackdropAt(Game.screenHeight - 14 - 2*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth, Game.screenHeight - 14);

                    // draw fighter icons
                    drawFighterIcons(true);

                    // draw fighter attribute stats
                    int vertical = 0;
                    // The attribute block starts at the left edge of a five-slot row, whatever the
                    // grid's actual row size.
                    int horizontal = Game.screenWidth/2 - 5*(iconWidth + iconGap)/2;
                    if(selectedFighter <= Game.unlockedLevel)
                    {
                        String[] playerAttributes = new String[]
                        {
                            Strings.getString(83),
                            Strings.getString(84),
                            Strings.getString(85),
                            Strings.getString(86)
                        };

                        for(int i = 0; i < playerAttributes.length; i++)
                        {
                            // Rows are 1.5 text lines apart. Each bar's fill and jewel end at
                            // attributeValues/100 of the bar width less one; for example, a value
                            // of 75 on a 41 pixel bar ends 30 pixels in.
                            float rowMargin = 1.5f;
                            TextRenderer.draw(playerAttributes[i], horizontal,
                                    panelHeight + 10 + vertical + (int)(i*TextRenderer.lineHeight()*rowMargin) - 2);
                            if(i < 4)
                            {
                                Game.graphics.setColor(0x987440);
                                Game.graphics.drawImage(attrBarImage, horizontal, panelHeight + 10 + vertical +
                                        (int)(i*TextRenderer.lineHeight()*rowMargin) + TextRenderer.lineHeight(), 0);
                                Game.graphics.setColor(0xD33905);
                                Game.graphics.drawLine(horizontal + 1, panelHeight + 10 + vertical + (int)(i*TextRenderer.lineHeight()*rowMargin) +
                                        TextRenderer.lineHeight() + 1, horizontal + 1 + attributeValues[i]*(attrBarImage.getWidth() - 1)/100 - 1,
                                        panelHeight + 10 + vertical + (int)(i*TextRenderer.lineHeight()*rowMargin) + TextRenderer.lineHeight() + 1);
                                Game.graphics.drawImage(jewelImage, horizontal + 1 + attributeValues[i]*(attrBarImage.getWidth() - 1)/100 - 1 - jewelImage.getWidth()/2,
                                        panelHeight + 10 + vertical + (int)(i*TextRenderer.lineHeight()*rowMargin) + TextRenderer.lineHeight() + 1 - jewelImage.getHeight()/2 + 1, 0);
                            }
                        }
                    }

                    // draw victory image
                    if(Game.mode == 0)
                    {
                        // Campaign medal levels 1 to 3 pick victory images 0 to 2, and level 0
                        // draws nothing.
                        if(Game.records[selectedFighter][Game.difficulty*2+1] > 0)
                            Game.graphics.drawImage(victoryImages[Game.records[selectedFighter][Game.difficulty*2+1] - 1], Game.screenWidth - 1 - victoryImages[0].getWidth(), panelHeight + 10 + vertical + 6, 0);
                    }
                    else if(Game.mode == 1 && Game.survivalRecords[selectedFighter][0] >= 3)
                    {
                        // Survival uses the same win thresholds as getMedalLabel: 3, 5 and 8.
                        if(Game.survivalRecords[selectedFighter][0] < 5) Game.graphics.drawImage(victoryImages[0], Game.screenWidth - 1 - victoryImages[0].getWidth(), panelHeight + 10 + vertical + 6, 0);
                        else if(Game.survivalRecords[selectedFighter][0] < 8) Game.graphics.drawImage(victoryImages[1], Game.screenWidth - 1 - victoryImages[0].getWidth(), panelHeight + 10 + vertical + 6, 0);
                        else Game.graphics.drawImage(victoryImages[2], Game.screenWidth - 1 - victoryImages[0].getWidth(), panelHeight + 10 + vertical + 6, 0);
                    }

                    // set small font
                    TextRenderer.setFont((byte) 0);

                    // draw dialog over screen
                    if(phase == 2)
                    {
                        // In phase 2 the details dialog covers the screen. In network play after
                        // sending a choice, the waiting dialog is drawn. A locked fighter shows
                        // only the third footer label.
                        GameHud.drawFilterBackground();
                        dialog.draw((int)super.delta);
                        // show how to exit
                        GameHud.drawFooterText(null, null, Strings.getString(6));
                    }
                    else if(Game.mode == 3 && choiceSent)
                    {
                        dialog.draw((int)super.delta);
                        // show how to exit
                        GameHud.drawFooterText(null, null, Strings.getString(6));
                    }
                    else if(selectedFighter > Game.unlockedLevel)
                    {
                        // show how to exit
                        GameHud.drawFooterText(null, null, Strings.getString(6));
                    }
                    else
                    {
                        GameHud.drawFooterText(Strings.getString(41), Strings.getString(42), Strings.getString(6));
                    }
                    break;
                }
            case 4:
                // On the versus screen the status text is set during paint, so it replaces the
                // strip text every frame.
                if(Game.mode == 2) statusText = Strings.getString(17);
                else statusText = Strings.getString(37);
                drawHeader();
                GameHud.drawFooterBackdrop();

                if(Game.mode == 2)
                {
                    GameHud.drawBackdropAt(Game.screenHeight - 14 - 2*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth, Game.screenHeight - 14);
                    // The free-fight layout sits one border height higher than the others to make
                    // room for the opponent grid. The opponent's logo is right-aligned and moves
                    // right by a quarter of slideTracker, 100 pixels at 400. While sliding out it
                    // shows the previous opponent.
                    GameHud.drawMenuPanel(0, Game.screenHeight - 14 - 2*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 10 - 3, Game.screenWidth, 13, false);

                    // image of player name
                    Game.graphics.drawImage(fighterLogos[Game.playerFighter], 3, Game.screenHeight - 14 - 2*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 6 - fighterLogos[Game.playerFighter].getHeight()/2 + 1, 0);
                    // image of opponent's fighter name
                    if(slideMode == 2) Game.graphics.drawImage(fighterLogos[lastOpponent], Game.screenWidth - 3 - fighterLogos[lastOpponent].getWidth() + slideTracker.value/4, Game.screenHeight - 14 - 2*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 6 - fighterLogos[Game.playerFighter].getHeight()/2 + 1, 0);
                    else Game.graphics.drawImage(fighterLogos[Game.opponentFighter], Game.screenWidth - 3 - fighterLogos[Game.opponentFighter].getWidth() + slideTracker.value/4, Game.screenHeight - 14 - 2*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 6 - fighterLogos[Game.playerFighter].getHeight()/2 + 1, 0);
                }
                else
                {
                    GameHud.drawBackdropAt(Game.screenHeight - 14 - 1*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth, Game.screenHeight - 14);
                    GameHud.drawMenuPanel(0, Game.screenHeight - 14 - 1*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 10 - 3, Game.screenWidth, 13, false);

                    // image of player name
                    Game.graphics.drawImage(fighterLogos[Game.playerFighter], 3, Game.screenHeight - 14 - 1*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 6 - fighterLogos[Game.playerFighter].getHeight()/2 + 1, 0);
                    // image of opponent's fighter name
                    Game.graphics.drawImage(fighterLogos[Game.opponentFighter], Game.screenWidth - 3 - fighterLogos[Game.opponentFighter].getWidth() + slideTracker.value/4, Game.screenHeight - 14 - 1*GameHud.getBorderHeight() - 2*iconGap - 2*iconWidth - 6 - fighterLogos[Game.playerFighter].getHeight()/2 + 1, 0);
                }

                // draw opponent icons
                if(Game.mode == 0)
                {
                    // Ladder row with one icon per stage, spaced one icon width plus 7 apart and
                    // placed by subtracting 2.5 icons and 14 from the centre. Stages already
                    // fought get a cross, the current stage gets the arrow, and later stages get
                    // the grey cover.
                    int horizontal = Game.screenWidth/2 - fighterIcons[0].getWidth()*5/2 - 14;
                    GameHud.getFooterHeight();
                    int yPos = Game.screenHeight - 14 - 2*iconWidth - 2;
                    int borderOffset = (borderImage.getWidth() - fighterIcons[0].getWidth())/2;
                    int crossOffset = (fighterIcons[0].getWidth() - crossImage.getWidth())/2;
                    int arrowOffset = (fighterIcons[0].getWidth() - arrowImage.getWidth())/2;
                    // get correct pulse level
                    int pulse = pulseTime/116;
                    // Same triangle pulse as the menu arrows, held at 0 until the arrow has
                    // arrived.
                    if(pulse > 2) pulse = 6 - pulse;
                    // don't pulse until tracker gets in range
                    if(iconTracker.value < fighterIcons[0].getWidth() + 7)
                        pulse = 0;
                    // draw bottom border
                    GameHud.drawBottomEdge(horizontal - 7, yPos + fighterIcons[0].getHeight()/2 + 2, Game.screenWidth - 2*(horizontal - 7));
                    // paint jewel at border extremes
                    Game.graphics.drawImage(jewelImage, horizontal - 7 - jewelImage.getWidth()/2, (yPos + fighterIcons[0].getHeight()/2 - jewelImage.getHeight()/2) + 1, 0);
                    Game.graphics.drawImage(jewelImage, Game.screenWidth - horizontal + 7 - jewelImage.getWidth()/2, (yPos + fighterIcons[0].getHeight()/2 - jewelImage.getHeight()/2) + 1, 0);
                    for(int i = 0; i < Game.levelSequences[0].length; i++)
                    {
                        Game.graphics.drawImage(borderImage, horizontal + i*(fighterIcons[i].getWidth() + 7) - borderOffset, yPos - borderOffset, 0);
                        Game.graphics.drawImage(fighterIcons[Game.levelSequences[selectedFighter][i]], horizontal + i*(fighterIcons[i].getWidth() + 7), yPos, 0);
                        if(i > Game.stage)
                        {
                            Game.graphics.drawImage(disabledImage, horizontal + i*(fighterIcons[i].getWidth() + 7), yPos, 0);
                        }
                        else if(i == Game.stage)
                        {
                            // The arrow starts over the previous icon and moves right by
                            // iconTracker, reaching the current icon when the tracker hits width +
                            // 7. Anchor 36 is the MIDP BOTTOM|LEFT combination, so the y value is
                            // the arrow's bottom edge.
                            Game.graphics.drawImage(arrowImage, horizontal + (i-1)*(fighterIcons[i].getWidth() + 7) + arrowOffset + iconTracker.value, yPos - borderOffset + 1 - pulse, 36);
                        }
                        else
                        {
                            Game.graphics.drawImage(crossImage, horizontal + i*(fighterIcons[i].getWidth() + 7) + crossOffset, yPos, 0);
                        }
                    }
                }
                else if(Game.mode == 2)
                {
                    drawFighterIcons(false);
                }

                // versus image is drawn always
                Game.graphics.drawImage(menuVsImage, Game.screenWidth/2 - menuVsImage.getWidth()/2, versusTracker.value - menuVsImage.getHeight(), 0);

                GameHud.drawFooterText(Strings.getString(5), null, Strings.getString(6));

                // check if confirmation message is active
                if(showingMessage)
                {
                    GameHud.drawFilterBackground();
                    if(messageBox != null)
                    {
                        messageBox.draw((int)super.delta);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws the 3D layer beneath paint. Selection and versus phases get the gradient, the
     * colosseum on the versus screen, and the preview fighters; the menu gets the background
     * fighters and the arena. Nothing is drawn during a device search or before loading ends. The
     * world is updated with two thirds of elapsed, and the menu view is darkened before release.
     */
    public final void renderScene()
    {
        // safety test
        if(!active || searching) return;

        // fighter selection and fight preview
        if(phase == 1 || phase == 2 || phase == 4)
        {
            GameHud.drawGradient(panelHeight);

            if(phase == 4)
                GameHud.drawColosseum(Game.screenHeight - GameHud.getFooterHeight());
            // draw fighter showing off its animation
            if(playerFighter != null) playerFighter.render();
            if(phase == 4 && enemyFighter != null) enemyFighter.render();
        }
        // menu with fighting background
        else if(phase == 0)
        {
            if(leftFighter != null) leftFighter.render();
            if(rightFighter != null) rightFighter.render();
            // draw arena
            if(arena != null) arena.render();
        }

        // draw scenario / validate projection matrices
        Game.renderer.bind(Game.graphics);
        Game.world.update(super.elapsed * 2L/3L);

        //darken screen for menu
        if(phase == 0) GameHud.drawFilterBackground();
        //draw foreground features
        Game.renderer.release(Game.graphics);
    }

    /**
     * Copies saved progression into the live game fields. A saved value of -1 marks a field as
     * absent and leaves the live value unchanged.
     */
    private static void restoreSavedState()
    {
        if(Game.savedMode != -1) Game.mode = Game.savedMode;
        if(Game.savedStage != -1) Game.stage = Game.savedStage;
        if(Game.savedPlayerFighter != -1) Game.playerFighter = Game.savedPlayerFighter;
        if(Game.savedOpponentFighter != -1) Game.opponentFighter = Game.savedOpponentFighter;
        if(Game.savedScore != -1) Game.score = Game.savedScore;
        if(Game.savedDifficulty != -1) Game.difficulty = Game.savedDifficulty;
    }

    /**
     * Records a resume point at the start of the current stage: round 1, full health, no fame or
     * wins, and the configured time limit, plus the mode, stage, fighters, score and difficulty.
     * It then writes the point with storeResumeState(0), the slot the campaign reads.
     */
    private static void storeResumePoint()
    {
        Game.savedTimer = Game.timeLimits[Game.timeLimitIndex];
        Game.savedRound = 1;
        Game.savedPlayerHealth = 100;
        Game.savedOpponentHealth = 100;
        Game.savedPlayerFame = 0;
        Game.savedOpponentFame = 0;
        Game.savedPlayerWins = 0;
        Game.savedOpponentWins = 0;
        Game.savedMode = Game.mode;
        Game.savedStage = Game.stage;
        Game.savedPlayerFighter = Game.playerFighter;
        Game.savedOpponentFighter = Game.opponentFighter;
        Game.savedScore = Game.score;
        Game.savedDifficulty = Game.difficulty;
        Game.storeResumeState(0);
    }

    /**
     * True from the end of loading until the screen switches away or unloads.
     */
    public final boolean isReady()
    {
        return active;
    }
}
