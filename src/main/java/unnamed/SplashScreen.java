/*
 * Runs a start-up state machine: an optional language menu, a sound on/off question, then an intro
 * of four logo images, a random quote and two text pages typed out character by character. tick
 * advances stateTimer and holdTimer by the frame delta and decides when to fade. fadeIn and
 * fadeOut change fadeLevel and rebuild a translucent black tile, and paint draws the current stage
 * under that tile. paint also fills revealedTexts, which tick reads to learn that a page is fully
 * shown, so the two must alternate. init must run before paint or tick, and the intro ends by
 * switching to Game.screens[0].
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {

    /**
     * State numbers: 0 is the language menu, 1 the sound question and 2 the intro. menuOffset
     * moves the language list down one pixel.
     */
    public SplashScreen()
            {
        stateLanguage = 0;
        stateSoundQuestion = 1;
        stateIntro = 2;
        menuOffset = 1;
    }

    /**
     * Builds everything except the images. The first state depends on Game.showLanguageMenu, the
     * sound question is always opened, and the fade starts fully dark at 255. ready stays false
     * until the end, so isReady reports a half-built screen as not ready.
     */
    public final int init()
            {
        ready = false;
        if(Game.showLanguageMenu)
        {
            languageMenu = new MenuModel();
            // The position of each item is the language index later stored in Game.language and
            // passed to the string table.
            MenuItem languageItems[] = new MenuItem[5];
            languageItems[0] = new MenuItem("English", null);
            languageItems[1] = new MenuItem("Deutsch", null);
            languageItems[2] = new MenuItem("Fran\347ais", null);
            languageItems[3] = new MenuItem("Italiano", null);
            languageItems[4] = new MenuItem("Espa\361ol", null);
            languageMenu.addNode(0, null, languageItems);
            languageMenu.jumpTo(0, 0);
            state = stateLanguage;
        } else
        {
            state = stateSoundQuestion;
        }
        GameHud.loadMenuImages();
        if(soundQuestion == null)
            soundQuestion = new MessageBox();
        soundQuestion.open(Strings.getString(43), true);
        waitingForInput = true;
        logoIndex = 0;
        stateTimer = 0L;
        holdTimer = 0;
        fadeLevel = 255;
        // Picks one of eight quotes; the text is string 190 plus the index, so for example index 3
        // gives string 193.
        int quoteIndex = Game.random.nextInt(8);
        // The wrap width leaves a 3-pixel margin, which matches the x of 3 used when multi-line
        // quotes are drawn.
        introTexts[0] = TextRenderer.wrap(Strings.getString(95), Game.screenWidth - 3);
        introTexts[1] = TextRenderer.wrap(Strings.getString(96), Game.screenWidth - 3);
        quoteLines = TextRenderer.wrap(Strings.getString(190 + quoteIndex), Game.screenWidth - 3);
        // Maps the quote index to its author string. Index 0 falls to default, so 0, 2 and 3 use
        // string 204, while 1 and 5 use 206.
        switch(quoteIndex)
        {
            case 1:
            case 5:
                quoteAuthor = (new StringBuffer()).append("-").append(Strings.getString(206)).append("-").toString();
                break;

            case 2:
            case 3:
            default:
                quoteAuthor = (new StringBuffer()).append("-").append(Strings.getString(204)).append("-").toString();
                break;

            case 4:
                quoteAuthor = (new StringBuffer()).append("-").append(Strings.getString(205)).append("-").toString();
                break;

            case 6:
                quoteAuthor = (new StringBuffer()).append("-").append(Strings.getString(209)).append("-").toString();
                break;

            case 7:
                quoteAuthor = (new StringBuffer()).append("-").append(Strings.getString(210)).append("-").toString();
                break;
        }
        // One slot per wrapped line, so paint can store a truncated copy of each line.
        revealedTexts[0] = new String[introTexts[0].length];
        revealedTexts[1] = new String[introTexts[1].length];
        if(fadePixels == null)
        {
            // One 32 by 32 ARGB tile. Zero pixels are fully transparent until a fade writes an
            // alpha into them.
            fadePixels = new int[1024];
            for(int i = 0; i < fadePixels.length; i++)
                fadePixels[i] = 0;

        }
        ready = true;
        return 0;
    }

    /**
     * Entered when the sound question is confirmed: it moves to the intro state and loads the logo
     * and intro images. A failing load prints its stack trace and skips the images after it, but
     * the stage timer and phase are still reset.
     */
    private void loadImages()
            {
        state = stateIntro;
        try
        {
            logoImages = new Image[4];
            logoImages[0] = ResourceLoader.loadImage("/data/2d/128x160/logo_fishlabs.png");
            logoImages[1] = ResourceLoader.loadImage("/data/2d/128x160/logo_dreamworks.png");
            logoImages[2] = ResourceLoader.loadImage("/data/2d/128x160/logo_universal.png");
            logoImages[3] = ResourceLoader.loadImage("/data/2d/128x160/logo_abyss.png");
            introImage1 = ResourceLoader.loadImage("/data/2d/128x160/intro_1.png");
            introImage2 = ResourceLoader.loadImage("/data/2d/128x160/intro_2.png");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        stateTimer = 0L;
        introPhase = 0;
    }

    /**
     * Drops the images, text arrays and fade tile and clears ready. init must run again before
     * paint or tick, since both index these arrays.
     */
    public final void unload()
            {
        ready = false;
        languageMenu = null;
        GameHud.releaseImages();
        introImage1 = null;
        introImage2 = null;
        if(logoImages != null)
        {
            for(int i = 0; i < logoImages.length; i++)
                logoImages[i] = null;

            logoImages = null;
        }
        for(int i = 0; i < introTexts.length; i++)
        {
            for(int j = 0; j < introTexts[i].length; j++)
                introTexts[i][j] = null;

            introTexts[i] = null;
        }

        for(int i = 0; i < quoteLines.length; i++)
            quoteLines[i] = null;

        quoteLines = null;
        quoteAuthor = null;
        for(int i = 0; i < revealedTexts.length; i++)
        {
            for(int j = 0; j < revealedTexts[i].length; j++)
                revealedTexts[i][j] = null;

            revealedTexts[i] = null;
        }

        fadePixels = null;
        if(soundQuestion != null)
            soundQuestion.close();
    }

    /**
     * Keys arrive as BaseScreen bit values: 0x10000 is down, 0x8000 up, 4096 fire and 0x20000 the
     * left soft key.
     */
    public final void onKeyPressed(int key)
            {
        if(state == stateSoundQuestion)
        {
            if(key == 0x10000)
                soundQuestion.toggle();
            else
            if(key == 0x8000)
                soundQuestion.toggleSelection();
            // Confirming starts the intro. A yes answer keeps a nonzero volume or raises 0 to 4,
            // and a no answer sets it to 0. Music 16 plays only when the resulting volume is
            // nonzero.
            if(key == 0x20000 || key == 4096)
            {
                waitingForInput = false;
                loadImages();
                if(soundQuestion.isConfirmed())
                {
                    if(Game.musicVolume == 0)
                        Game.musicVolume = 4;
                } else
                {
                    Game.musicVolume = 0;
                }
                Game.sfx.setVolume(Game.musicVolume);
                if(Game.musicVolume != 0)
                    Game.sfx.playMusic(16);
            }
        } else
        if(state == stateLanguage)
        {
            if(key == 0x10000)
            {
                languageMenu.moveDown();
                return;
            }
            if(key == 0x8000)
            {
                languageMenu.moveUp();
                return;
            }
            // Confirming a language stores it, saves settings and records, and hands control to
            // Game.screens[1], after first setting state to the sound question and clearing ready.
            if(key == 4096 || key == 0x20000)
            {
                Game.showLanguageMenu = false;
                Game.language = languageMenu.getIndex();
                Game.stringTable.setLanguage(languageMenu.getIndex());
                Game.saveSettings();
                Game.saveRecords();
                state = stateSoundQuestion;
                ready = false;
                Game.screenManager.switchTo(Game.screens[1]);
                return;
            }
        } else
        if(key == 0x20000 || key == 4096)
            if(logoIndex < 4)
            {
                // A skip pushes stateTimer to the stage limit while the screen is fully dark. The
                // next tick's added delta passes the limit, fadeIn is already at 255, and the
                // stage advances at once.
                stateTimer = 2500L;
                fadeLevel = 255;
            } else
            if(logoIndex == 4)
            {
                stateTimer = 5000L;
                fadeLevel = 255;
            } else
            if(introPhase == 0)
            {
                // On a text page the timer jumps to 50 ms per character of the full string, so
                // paint reveals every character. With holdTimer at 2000, the hold ends on the next
                // tick once stateTimer is past 6000.
                stateTimer = 50 * Strings.getString(95).length();
                holdTimer = 2000;
            } else
            {
                stateTimer = 50 * Strings.getString(96).length();
                holdTimer = 2000;
            }
    }

    public final void onKeyReleased(int key)
            {
    }

    public final void onStateChanged(long clearFlags)
            {
    }

    /**
     * fadeLevel rises by half of delta, at least 1, per call; for example a delta of 40 adds 20,
     * so 0 to 255 takes about 13 frames. On reaching 255 the stage advances: the timer restarts
     * for indexes up to 5, index 6 starts the second text page, and passing 6 on that page
     * switches to Game.screens[0].
     */
    private void fadeIn()
            {
        fadeLevel += Math.max(super.delta / 2L, 1L);
        if(fadeLevel > 255)
            fadeLevel = 255;
        for(int i = 0; i < fadePixels.length; i++)
            fadePixels[i] = fadeLevel << 24;

        if(fadeLevel == 255)
        {
            logoIndex++;
            if(logoIndex > 6 && introPhase == 1)
            {
                Game.screenManager.switchTo(Game.screens[0]);
                return;
            }
            if(logoIndex <= 5)
                stateTimer = 0L;
            if(logoIndex == 6 && introPhase == 0)
            {
                holdTimer = 0;
                stateTimer = 0L;
                introPhase = 1;
            }
        }
    }

    /**
     * Lightens by the same step as fadeIn, clamped at 0, and leaves the tile untouched once it is
     * clear. On the second page a clear screen also sets timerPaused to false.
     */
    private void fadeOut()
            {
        if(fadeLevel > 0)
        {
            fadeLevel -= Math.max(super.delta / 2L, 1L);
            if(fadeLevel < 0)
                fadeLevel = 0;
            for(int i = 0; i < fadePixels.length; i++)
                fadePixels[i] = fadeLevel << 24;

        }
        if(introPhase == 1 && fadeLevel == 0)
            timerPaused = false;
    }

    /**
     * Logos get 2500 ms and the quote 5000 ms before fading to dark. Text pages lighten for their
     * first 6000 ms, then wait until the last line is fully revealed and hold it for 2000 ms more
     * before fading.
     */
    public final void tick()
            {
        if(state == stateLanguage)
        {
            // Cycles through 0 to 700 ms to drive the arrow bounce in paint.
            arrowTimer += super.delta;
            if(arrowTimer > 700)
                arrowTimer -= 700;
        }
        if(!waitingForInput && state == stateIntro)
        {
            if(!timerPaused)
                stateTimer += super.delta;
            if(logoIndex <= 4)
            {
                if(logoIndex < 4 && stateTimer > 2500L || logoIndex == 4 && stateTimer > 5000L)
                    fadeIn();
                else
                    fadeOut();
            } else
            if(stateTimer < 6000L)
                fadeOut();
            else
            if(revealedTexts[introPhase][introTexts[introPhase].length - 1].equals(introTexts[introPhase][introTexts[introPhase].length - 1]))
            {
                // holdTimer grows only after paint has copied the whole last line into
                // revealedTexts, so the hold depends on paint running after the reveal completes.
                holdTimer += super.delta;
                if(holdTimer > 2000)
                    fadeIn();
            }
        }
    }

    // Covers the screen with the 32x32 translucent black fade tile
    private void drawFadeTiles()
            {
        // a clear tile changes nothing; skipped because MicroEmulator's drawRGB replaces pixels instead of blending them
        if(fadeLevel == 0)
            return;
        // Each loop runs one tile past the screen divided by 32, and min clips the last column and
        // row; for example, a width of 176 gives 6 columns, the last one 16 pixels wide.
        for(int i = 0; i < Game.screenWidth / 32 + 1; i++)
        {
            for(int j = 0; j < Game.screenHeight / 32 + 1; j++)
                Game.graphics.drawRGB(fadePixels, 0, 32, i * 32, j * 32, Math.min(32, Game.screenWidth - i * 32), Math.min(32, Game.screenHeight - j * 32), true);

        }
    }

    /**
     * Always clears to black first, then draws the current state. Intro stages finish with the
     * fade tiles, so the darkening covers logos, quote and text.
     */
    public final void paint()
            {
        Game.graphics.setColor(0);
        Game.graphics.fillRect(0, 0, Game.screenWidth, Game.screenHeight);
        if(state == stateSoundQuestion)
        {
            soundQuestion.draw((int)super.delta);
            GameHud.drawFooterText(Strings.getString(5), "drawArrows()", null);
            return;
        }
        if(state == stateLanguage)
        {
            GameHud.drawBackdropAt((Game.screenHeight - 14 - GameHud.getFooterHeight() / 2) - 30, Game.screenHeight - 14);
            TextRenderer.setFont((byte)0);
            if(!languageMenu.isEmpty())
            {
                // Centres the 10-pixel rows on a line half the footer height above screenHeight
                // minus 14, then moves them down by menuOffset. For example, 5 items put the first
                // row 25 pixels above that line, plus 1.
                int top = (Game.screenHeight - 14 - GameHud.getFooterHeight() / 2) - (languageMenu.getCount() * 10) / 2 + menuOffset;
                for(int j = 0; j < languageMenu.getCount(); j++)
                {
                    String label = languageMenu.getItem(j).label();
                    if(j == languageMenu.getIndex())
                    {
                        // bounce follows arrowTimer in 116 ms steps as 0, 1, 2, 3, 2, 1, 0, so the
                        // arrows beside the selected label move out and back over each 700 ms
                        // cycle.
                        int bounce;
                        if((bounce = arrowTimer / 116) > 2)
                            bounce = 6 - bounce;
                        if(bounce < 0)
                            bounce = 0;
                        GameHud.drawSideArrow(true, Game.screenWidth / 2 - TextRenderer.width(label) / 2 - bounce, top + languageMenu.getIndex() * 10);
                        TextRenderer.draw(label, Game.screenWidth >> 1, top + j * 10, 12);
                        GameHud.drawSideArrow(false, Game.screenWidth / 2 + TextRenderer.width(label) / 2 + bounce, top + languageMenu.getIndex() * 10);
                    } else
                    {
                        TextRenderer.draw(label, Game.screenWidth >> 1, top + j * 10, 12);
                    }
                }

            }
            GameHud.drawFooterText(null, "drawArrows()", null);
            return;
        }
        if(state == stateIntro)
        {
            if(logoIndex < 4)
            {
                // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen.
                Game.graphics.drawImage(logoImages[logoIndex], Game.screenWidth / 2, Game.screenHeight / 2, 3);
                TextRenderer.setFont((byte)0);
            } else
            if(logoIndex == 4)
            {
                TextRenderer.setFont((byte)0);
                // A one-line quote is centred, and its author is drawn below it, indented one
                // space width from the quote's left edge. Longer quotes start at x 3, and the
                // author line gets a leading space.
                if(quoteLines.length == 1)
                {
                    TextRenderer.draw(quoteLines[0], Game.screenWidth / 2 - TextRenderer.width(quoteLines[0]) / 2, Game.screenHeight / 2 - (TextRenderer.lineHeight() / 2) * quoteLines.length);
                    TextRenderer.draw(quoteAuthor, (Game.screenWidth / 2 - TextRenderer.width(quoteLines[0]) / 2) + TextRenderer.width(" "), Game.screenHeight / 2 + (TextRenderer.lineHeight() / 2) * (quoteLines.length + 1));
                } else
                {
                    TextRenderer.drawLines(quoteLines, 3, Game.screenHeight / 2 - (TextRenderer.lineHeight() / 2) * quoteLines.length, (byte)0);
                    TextRenderer.draw((new StringBuffer()).append(" ").append(quoteAuthor).toString(), 3, Game.screenHeight / 2 + (TextRenderer.lineHeight() / 2) * (quoteLines.length + 1));
                }
                drawFadeTiles();
                return;
            } else
            {
                TextRenderer.setFont((byte)0);
                // The title is centred in the band above the picture, whose bottom rests on the
                // divider at screenHeight/2 - 12.
                TextRenderer.draw(Strings.getString(99).toUpperCase(), Game.screenWidth / 2 - TextRenderer.width(Strings.getString(99).toUpperCase()) / 2, (((Game.screenHeight / 2 - 12) - introImage1.getHeight()) - 3) / 2 - TextRenderer.lineHeight() / 2 - 4, 0);
                if(introPhase == 0)
                    Game.graphics.drawImage(introImage1, Game.screenWidth / 2, (Game.screenHeight / 2 - 12) - introImage1.getHeight(), 17);
                else
                    Game.graphics.drawImage(introImage2, Game.screenWidth / 2, (Game.screenHeight / 2 - 12) - introImage2.getHeight(), 17);
                // Two rules in this colour frame the picture: one at the divider and one just
                // above the picture's top.
                Game.graphics.setColor(0x987440);
                Game.graphics.drawLine(0, ((Game.screenHeight / 2 - 12) + 1) - 1, Game.screenWidth, ((Game.screenHeight / 2 - 12) + 1) - 1);
                Game.graphics.drawLine(0, ((Game.screenHeight / 2 - 12) - introImage1.getHeight()) - 1, Game.screenWidth, ((Game.screenHeight / 2 - 12) - introImage1.getHeight()) - 1);
                // Each frame starts again from the full lines, then cuts them down to the reveal
                // count.
                for(int line = 0; line < introTexts[introPhase].length; line++)
                    revealedTexts[introPhase][line] = introTexts[introPhase][line];

                // Reveal one character every 50 ms
                int shownChars = (int)(stateTimer / 50L);
                int charsBefore = 0;
                for(int line = 0; line < revealedTexts[introPhase].length; line++)
                {
                    if(shownChars < revealedTexts[introPhase][line].length() + charsBefore)
                        revealedTexts[introPhase][line] = revealedTexts[introPhase][line].substring(0, shownChars - charsBefore);
                    charsBefore += revealedTexts[introPhase][line].length();
                }

                // x is taken from the width of the full line, so the text grows left to right in
                // place without shifting.
                for(int line = 0; line < revealedTexts[introPhase].length; line++)
                    TextRenderer.draw(revealedTexts[introPhase][line], Game.screenWidth / 2 - TextRenderer.width(introTexts[introPhase][line]) / 2, ((Game.screenHeight / 2 - 12) + 6) + line * TextRenderer.lineHeight(), 0);

            }
            drawFadeTiles();
        }
    }

    public final void renderScene()
            {
    }

    public final boolean isReady()
            {
        return ready;
    }

    /**
     * Set at the end of init and cleared by unload and by the language confirm.
     */
    private boolean ready;
    private int state;
    private int stateLanguage;
    private int stateSoundQuestion;
    private int stateIntro;
    private MessageBox soundQuestion;
    /**
     * Cleared when the sound question is confirmed; tick runs the intro only after that.
     */
    private boolean waitingForInput;
    private Image logoImages[];
    private Image introImage1;
    private Image introImage2;
    /**
     * 0 for the first text page and 1 for the second; it also indexes introTexts and
     * revealedTexts.
     */
    private int introPhase;
    /**
     * Stage counter: 0 to 3 are logos, 4 the quote, 5 and 6 the text pages, and reaching 7 on page
     * two leaves the screen.
     */
    private int logoIndex;
    /**
     * Placeholders that init replaces with wrapped strings 95 and 96.
     */
    private String introTexts[][] = (new String[][] {
            new String[] {
            "", ""
    }, new String[] {
            "", ""
    }
    });
    private String quoteLines[];
    private String quoteAuthor;
    /**
     * Per-frame truncated copies of introTexts; tick compares their last line with the full one to
     * detect a finished reveal.
     */
    private String revealedTexts[][] = (new String[][] {
            new String[] {
            "", ""
    }, new String[] {
            "", ""
    }
    });
    private MenuModel languageMenu;
    private int arrowTimer;
    private int menuOffset;
    /**
     * Milliseconds spent in the current stage; on text pages it also sets how many characters are
     * revealed.
     */
    private long stateTimer;
    /**
     * Milliseconds the fully revealed text has been shown.
     */
    private int holdTimer;
    /**
     * When true, tick stops advancing stateTimer.
     */
    private boolean timerPaused;
    /**
     * 32x32 tile of black pixels whose alpha is fadeLevel.
     */
    private int fadePixels[];
    /**
     * Ranges from 0, clear, to 255, fully dark.
     */
    private int fadeLevel;
}
