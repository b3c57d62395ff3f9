/*
 * Draws the fight heads-up display, the tutorial control overlay and menu frames onto the shared
 * Game.graphics context, using static images and sprites. loadMenuImages or loadGameImages must
 * run before any draw method that uses the fields they set. Most draw methods read those fields
 * without null checks, and only loadMenuImages sets the menu background, border, gradient and
 * colosseum images. releaseImages nulls every image and sprite field, so the images must be loaded
 * again before further drawing. Shared sprites have their frame, transform and position reset
 * before each paint. Layout comes from Game.screenWidth, Game.screenHeight and the loaded image
 * sizes, and drawTutorial keeps tutorialTime between calls to drive its blinking.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameHud
{

	/**
	 * Wing sprite drawn beside a selected item by drawSideArrow; both load methods set it, so it
	 * is ready on either screen.
	 */
	private static Sprite selectedWing;

	/**
	 * Digit strip cut into ten equal frames by loadGameImages; drawNumber, digitsWidth and
	 * drawTimer use the frame index as the digit value.
	 */
	private static Sprite numberSprite;

	/**
	 * Two fighter icons, index 0 on the left and 1 on the right; the height of index 0 also sets
	 * the vertical position of the jewels, the fame badge and getHeaderHeight.
	 */
	private static Image[] ingameIcons;

	/**
	 * Tile repeated over the whole screen by drawFilterBackground.
	 */
	private static Image filterImage;

	private static Image arrowsImage;

	/**
	 * Tile for drawMenuPanel and drawBackdrop; its height is one row of the footer backdrop.
	 */
	private static Image menuBackground;

	/**
	 * Strip drawn along the top and bottom of each backdrop; getBorderHeight is the only reader
	 * that tolerates it being null.
	 */
	private static Image menuBorder;

	private static Image arrowMenuImage;

	private static Image gradientImage;

	/**
	 * Only the height of this image is read, by drawBorderArrows, to place the top and bottom
	 * arrows.
	 */
	private static Image eagleImage;

	private static Image jewelImage;

	/**
	 * Drawn by drawTimer in place of the two digits when no time limit applies.
	 */
	private static Image noEndImage;

	/**
	 * A single corner graphic that drawFramedBox rotates into each of the four corners.
	 */
	private static Sprite cornerBoxSprite;

	/**
	 * Drawn twice by drawColosseum, plain on the left and mirrored on the right.
	 */
	private static Sprite colosseumSprite;

	/**
	 * Fame badges: index 0 is shown for fame 34 to 66, index 1 for fame 67 and above.
	 */
	private static Image[] fameImages;

	/**
	 * One arrow graphic that drawBorderArrows rotates to point at the left, top or bottom edge.
	 */
	private static Sprite borderArrowSprite;

	/**
	 * Background of the special meter; drawSpecialBar scales positions to its width.
	 */
	private static Image specBarImage;

	/**
	 * Fixed mark placed at two thirds of the bar width, the point a full 100 percent reaches.
	 */
	private static Image specMarkImage;

	/**
	 * Moving pointer on the special meter, centred over its x by the difference in width from the
	 * mark.
	 */
	private static Image specAdjustImage;

	/**
	 * Centre graphic of the tutorial; the arrow and button overlays are positioned against its
	 * bounds.
	 */
	private static Image tutDpadImage;

	/**
	 * One arrow graphic rotated per direction of the d-pad; the press sprite below is used the
	 * same way.
	 */
	private static Sprite tutArrowHoldSprite;

	private static Sprite tutArrowPressSprite;

	private static Image tutButHoldImage;

	private static Image tutButPressImage;

	private static Image tutHashImage;

	private static Image tutStarImage;

	private static Image tutStarHoldImage;

	/**
	 * Legend icons in the tutorial text panel, with the hold icon drawn one row below the press
	 * icon.
	 */
	private static Image tutPressImage;

	private static Image tutHoldImage;

	/**
	 * Number labels drawn only in tutorial step 5, next to the two highlighted d-pad directions.
	 */
	private static Image tutNum1Image;

	private static Image tutNum2Image;

	// Per tutorial step: pairs of {0 = hold / 1 = press, control index}
	private static final int[][] tutorialSteps = {
		{ 1, 1, 1, 2, 1, 3, 1, 0 }, { 1, 4 }, { 1, 4 }, { 0, 4, 0, 5 }, { 0, 5, 1, 3 }, { 0, 5, 1, 2, 1, 1 }, { 0, 1 }, { 1, 3 }, { 1, 0, 0, 5 }
	};

	/**
	 * Time accumulated across drawTutorial calls and wound back whenever the blink cycle ends, so
	 * that tutorialTime / blinkPeriod stays a small step count.
	 */
	private static long tutorialTime;

	/**
	 * Length of one blink step, in the same units as drawTutorial's elapsedDelta; it must stay
	 * non-zero because it is a divisor.
	 */
	public static int blinkPeriod = 200;

	/**
	 * Loads only what menu screens need; the numbers, icons, corner box and tutorial images come
	 * from loadGameImages.
	 */
	public static void loadMenuImages()
	{
		selectedWing = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/selected_wing.png"));
		filterImage = ResourceLoader.loadImage("/data/2d/128x160/filter.png");
		arrowsImage = ResourceLoader.loadImage("/data/2d/128x160/soft_arrows.png");
		menuBackground = ResourceLoader.loadImage("/data/2d/128x160/menu_bgr.png");
		menuBorder = ResourceLoader.loadImage("/data/2d/128x160/menu_border.png");
		gradientImage = ResourceLoader.loadImage("/data/2d/128x160/gradient.png");
		colosseumSprite = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/colloseum.png"));
	}

	/**
	 * leftIcon and rightIcon go through getIngameImage, so values outside 0 to 8 fall back to that
	 * method's default image.
	 */
	public static void loadGameImages(int leftIcon, int rightIcon)
	{
		Image numbers = ResourceLoader.loadImage("/data/2d/128x160/numbers.png");
		// Frame width is the strip width divided by ten; Sprite's constructor throws
		// IllegalArgumentException unless the image width is a whole multiple of the frame width.
		numberSprite = new Sprite(numbers, numbers.getWidth() / 10, numbers.getHeight());
		selectedWing = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/selected_wing.png"));
		borderArrowSprite = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/border_arrow.png"));
		ingameIcons = new Image[2];
		ingameIcons[0] = getIngameImage(leftIcon);
		ingameIcons[1] = getIngameImage(rightIcon);
		filterImage = ResourceLoader.loadImage("/data/2d/128x160/filter.png");
		arrowMenuImage = ResourceLoader.loadImage("/data/2d/128x160/arrow_menu.png");
		arrowsImage = ResourceLoader.loadImage("/data/2d/128x160/soft_arrows.png");
		cornerBoxSprite = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/corner_box.png"));
		eagleImage = ResourceLoader.loadImage("/data/2d/128x160/menu_eagle.png");
		jewelImage = ResourceLoader.loadImage("/data/2d/128x160/attr_jewel.png");
		noEndImage = ResourceLoader.loadImage("/data/2d/128x160/noend.png");
		fameImages = new Image[2];
		fameImages[0] = ResourceLoader.loadImage("/data/2d/128x160/fame_blue.png");
		fameImages[1] = ResourceLoader.loadImage("/data/2d/128x160/fame_red.png");
		tutDpadImage = ResourceLoader.loadImage("/data/2d/128x160/tut_dpad.png");
		tutPressImage = ResourceLoader.loadImage("/data/2d/128x160/tut_press.png");
		tutHoldImage = ResourceLoader.loadImage("/data/2d/128x160/tut_hold.png");
		tutNum1Image = ResourceLoader.loadImage("/data/2d/128x160/tut_num1.png");
		tutNum2Image = ResourceLoader.loadImage("/data/2d/128x160/tut_num2.png");
		tutButHoldImage = ResourceLoader.loadImage("/data/2d/128x160/tut_but_hold.png");
		tutButPressImage = ResourceLoader.loadImage("/data/2d/128x160/tut_but_press.png");
		tutArrowHoldSprite = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/tut_arrow_hold.png"));
		tutArrowPressSprite = new Sprite(ResourceLoader.loadImage("/data/2d/128x160/tut_arrow_press.png"));
		tutHashImage = ResourceLoader.loadImage("/data/2d/128x160/tut_hash.png");
		ResourceLoader.loadImage("/data/2d/128x160/tut_hash_press.png");
		ResourceLoader.loadImage("/data/2d/128x160/tut_hash_hold.png");
		tutStarImage = ResourceLoader.loadImage("/data/2d/128x160/tut_star.png");
		ResourceLoader.loadImage("/data/2d/128x160/tut_star_press.png");
		tutStarHoldImage = ResourceLoader.loadImage("/data/2d/128x160/tut_star_hold.png");
		specBarImage = ResourceLoader.loadImage("/data/2d/128x160/spec_bar.png");
		specAdjustImage = ResourceLoader.loadImage("/data/2d/128x160/spec_adjust.png");
		specMarkImage = ResourceLoader.loadImage("/data/2d/128x160/spec_mark.png");
	}

	/**
	 * Covers the screen in a grid of tiles, starting at the top left, with every row and column of
	 * tiles spaced by the tile width.
	 */
	public static void drawFilterBackground()
	{
		int tileWidth = filterImage.getWidth();
		for (int x = 0; x < Game.screenWidth; x += tileWidth)
		{
			for (int y = 0; y < Game.screenHeight; y += tileWidth)
			{
				// An anchor of 0 is treated by MIDP Graphics as TOP|LEFT, so x and y are the
				// tile's top-left corner; every drawImage here passes 0 for this reason.
				Game.graphics.drawImage(filterImage, x, y, 0);
			}
		}
	}

	/**
	 * Draws one row of gradient tiles with their top at y across the full screen width; the last
	 * tile may run off the right edge.
	 */
	public static void drawGradient(int y)
	{
		for (int x = 0; x < Game.screenWidth; x += gradientImage.getWidth())
		{
			Game.graphics.drawImage(gradientImage, x, y, 0);
		}
	}

	/**
	 * The bottom of both copies sits on y; the mirrored copy always starts at screenWidth / 2,
	 * whatever the image width.
	 */
	public static void drawColosseum(int y)
	{
		colosseumSprite.setTransform(Sprite.TRANS_NONE);
		colosseumSprite.setPosition(0, y - colosseumSprite.getHeight());
		colosseumSprite.paint(Game.graphics);
		colosseumSprite.setTransform(Sprite.TRANS_MIRROR);
		colosseumSprite.setPosition(Game.screenWidth / 2, y - colosseumSprite.getHeight());
		colosseumSprite.paint(Game.graphics);
	}

	/**
	 * One jewel per win: the left row grows rightward from x 5 and the right row grows leftward
	 * from the right edge, with each step being the jewel width plus 4.
	 */
	public static void drawJewels(Agent first, Agent second)
	{
		int width = jewelImage.getWidth();
		for (int i = 0; i < first.wins; i++)
		{
			Game.graphics.drawImage(jewelImage, 5 + i * (width + 4), 26 + ingameIcons[0].getHeight() + 2, 0);
		}
		for (int i = 0; i < second.wins; i++)
		{
			// With screenWidth 128, a jewel width of 8 and i 2, x is 128 - 5 - 8 - 24 = 91.
			Game.graphics.drawImage(jewelImage, Game.screenWidth - 5 - width - i * (width + 4), 26 + ingameIcons[0].getHeight() + 2, 0);
		}
	}

	/**
	 * A badge shows only while fameLevelUp is set and fame is at least 34. It slides in from off
	 * screen during the first eighth of the level-up time and slides out during the last eighth,
	 * and sits still in between. getFameLevelUpTime() must be at least 8 while a badge shows,
	 * because an eighth of it is a divisor.
	 */
	public static void drawFame(Agent first, Agent second)
	{
		int image = 0;
		int rightX = 0;
		int offset = 0;
		if (first.fameLevelUp && first.fame >= 34)
		{
			if (first.fame >= 67)
			{
				image = 1;
			}
			if (first.fameLevelUpTimer < Agent.getFameLevelUpTime() / 8)
			{
				// The offset runs from -2 widths up to 0. With a level-up time of 800, a timer of
				// 50 and a width of 10, the offset is -20 + 20*50/100 = -10.
				offset = -2 * fameImages[image].getWidth() + 2 * fameImages[image].getWidth() * first.fameLevelUpTimer / (Agent.getFameLevelUpTime() / 8);
			}
			else if (first.fameLevelUpTimer > Agent.getFameLevelUpTime() * 7 / 8)
			{
				// This mirrors the slide-in: with a time of 800 and a timer of 750, the remaining
				// 50 gives the same -10.
				offset = -2 * fameImages[image].getWidth() + 2 * fameImages[image].getWidth() * (Agent.getFameLevelUpTime() - first.fameLevelUpTimer) / (Agent.getFameLevelUpTime() / 8);
			}
			Game.graphics.drawImage(fameImages[image], 5 + offset, 26 + ingameIcons[0].getHeight() + 4 + jewelImage.getHeight(), 0);
		}
		offset = 0;
		image = 0;
		// The right badge is right-aligned using the width of image 0 for both ranks.
		rightX = Game.screenWidth - 5 - fameImages[0].getWidth();
		if (second.fameLevelUp && second.fame >= 34)
		{
			if (second.fame >= 67)
			{
				image = 1;
			}
			if (second.fameLevelUpTimer < Agent.getFameLevelUpTime() / 8)
			{
				offset = -2 * fameImages[image].getWidth() + 2 * fameImages[image].getWidth() * second.fameLevelUpTimer / (Agent.getFameLevelUpTime() / 8);
			}
			else if (second.fameLevelUpTimer > Agent.getFameLevelUpTime() * 7 / 8)
			{
				offset = -2 * fameImages[image].getWidth() + 2 * fameImages[image].getWidth() * (Agent.getFameLevelUpTime() - second.fameLevelUpTimer) / (Agent.getFameLevelUpTime() / 8);
			}
			// The offset is subtracted on the right, so a negative offset pushes this badge off
			// the right edge instead of the left.
			Game.graphics.drawImage(fameImages[image], rightX - offset, 26 + ingameIcons[0].getHeight() + 4 + jewelImage.getHeight(), 0);
		}
	}

	/**
	 * Counts digits by dividing by ten until the quotient is 0, so 0 counts as one digit and 345
	 * as three. It returns the digit count times the frame width, while drawNumber places digits
	 * one pixel closer than that.
	 */
	public static int digitsWidth(int value)
	{
		int digits;
		for (digits = 1; value / 10 != 0; value /= 10)
		{
			digits++;
		}
		return digits * numberSprite.getWidth();
	}

	/**
	 * Draws the most significant digit first: 345 has three digits, so it draws 345/100 = 3 with
	 * rest 45, then 45/10 = 4 with rest 5, then 5/1 = 5. value must be non-negative, because a
	 * negative digit is not a valid frame and setFrame throws IndexOutOfBoundsException for it.
	 */
	public static void drawNumber(int value, int x, int y)
	{
		int rest = value;
		int digits = 1;
		while (rest / 10 != 0)
		{
			rest /= 10;
			digits++;
		}
		rest = value;
		for (int i = 0; i < digits; i++)
		{
			int div = 1;
			for (int k = 0; k < digits - i - 1; k++)
			{
				div *= 10;
			}
			numberSprite.setFrame(rest / div);
			// Each digit advances one pixel less than the frame width, so neighbouring digits
			// overlap by a column.
			numberSprite.setPosition(x + i * (numberSprite.getWidth() - 1), y);
			numberSprite.paint(Game.graphics);
			rest %= div;
		}
	}

	/**
	 * step indexes tutorialSteps, so it must be 0 to 8. The call advances the blink clock, draws
	 * the text panel with the press and hold legend, then draws the d-pad, star and hash keys and
	 * overlays each control listed for the step.
	 */
	public static void drawTutorial(int step, int elapsedDelta)
	{
		tutorialTime += elapsedDelta;
		int blinkStep = (int)(tutorialTime / blinkPeriod);
		// Step 5 blinks on a short cycle of steps 0 to 3, and every other step on a cycle of 0 to
		// 11. With blinkPeriod 200, a time of 2450 gives step 12, so 2200 is taken off and the
		// time becomes 250.
		if (blinkStep > 11 || step == 5 && blinkStep > 3)
		{
			if (step != 5)
			{
				tutorialTime -= 11 * blinkPeriod;
			}
			else
			{
				tutorialTime -= 3 * blinkPeriod;
			}
			// The frame that wraps shows blink step 0, although the wound-back time already falls
			// in step 1.
			blinkStep = 0;
		}
		TextRenderer.setFont((byte)0);
		int panelX = 0;
		// Places the text panel above the 14-pixel footer, high enough for two legend icon rows.
		int y = Game.screenHeight - 14 - 12 - 2 * tutPressImage.getHeight();
		int shift = 0;
		// Text may use the space left of the d-pad minus a small margin; wrapping allows 5 more
		// pixels than that.
		int maxWidth = Game.screenWidth / 2 - tutDpadImage.getWidth() / 2 - 1 - 3;
		String[] lines = TextRenderer.wrap(Strings.getString(159), maxWidth + 5);
		int maxLineWidth = 0;
		for (int i = 0; i < lines.length; i++)
		{
			if (TextRenderer.width(lines[i]) > maxLineWidth)
			{
				maxLineWidth = TextRenderer.width(lines[i]);
			}
		}
		// If the panel is wider than the gap to the left of the star key, every key graphic is
		// moved right by the overlap plus a margin, kept in shift.
		if (Game.screenWidth / 2 - tutStarImage.getWidth() - tutStarImage.getWidth() / 2 < maxLineWidth + tutButHoldImage.getWidth() + 12)
		{
			shift = 10 + maxLineWidth + tutButHoldImage.getWidth() + 9 - (Game.screenWidth / 2 - tutStarImage.getWidth() - tutStarImage.getWidth() / 2);
		}
		// The panel height is the taller of two icon rows or two text lines, plus 9 pixels of
		// padding and one more text line.
		drawPanelEdges(3, y, maxLineWidth + tutButHoldImage.getWidth() + 9, MathUtil.max(tutButHoldImage.getHeight() * 2, TextRenderer.lineHeight() * 2) + 9 + TextRenderer.lineHeight());
		TextRenderer.draw(Strings.getString(158), panelX + 9 + tutPressImage.getWidth(), y + 1);
		for (int i = 0; i < lines.length; i++)
		{
			// A leading space on a wrapped line is dropped so the text lines up with the legend
			// column.
			if (lines[i].charAt(0) == ' ')
			{
				lines[i] = lines[i].substring(1);
			}
			TextRenderer.draw(lines[i], panelX + 9 + tutPressImage.getWidth(), y + 2 + tutPressImage.getHeight() + i * TextRenderer.lineHeight());
		}
		Game.graphics.drawImage(tutPressImage, panelX + 6, y + 3 + 3, 0);
		Game.graphics.drawImage(tutHoldImage, panelX + 6, y + 6 + tutPressImage.getHeight() + 3, 0);
		int dpadX = Game.screenWidth / 2 - tutDpadImage.getWidth() / 2;
		y = Game.screenHeight - 14 - 3 - tutDpadImage.getHeight();
		int centerY = y + tutDpadImage.getHeight() / 2;
		Game.graphics.drawImage(tutDpadImage, shift + dpadX, y, 0);
		Game.graphics.drawImage(tutStarImage, shift + Game.screenWidth / 2 - tutStarImage.getWidth() - tutStarImage.getWidth() / 2, Game.screenHeight - 3 - tutStarImage.getHeight(), 0);
		Game.graphics.drawImage(tutHashImage, shift + Game.screenWidth / 2 + tutStarImage.getWidth() / 2, Game.screenHeight - 3 - tutStarImage.getHeight(), 0);
		// Reads the step's pairs: the even entry picks hold (0) or press (1) and the odd entry
		// picks the control. Controls 0 to 3 are the top, left, bottom and right of the d-pad by
		// position, 4 is the centre button and 5 is the star key. Steps 0, 2 and 5 show some
		// presses only on chosen blink steps, and all other steps show them continuously.
		for (int k = 0; k < tutorialSteps[step].length; k += 2)
		{
			switch (tutorialSteps[step][k + 1])
			{
			case 0:
				if (tutorialSteps[step][k] == 0)
				{
					tutArrowHoldSprite.setTransform(Sprite.TRANS_NONE);
					tutArrowHoldSprite.setPosition(shift + Game.screenWidth / 2 - tutArrowHoldSprite.getWidth() / 2, y);
					tutArrowHoldSprite.paint(Game.graphics);
				}
				else if (step == 0 && blinkStep < 2 || step != 0)
				{
					tutArrowPressSprite.setTransform(Sprite.TRANS_NONE);
					tutArrowPressSprite.setPosition(shift + Game.screenWidth / 2 - tutArrowPressSprite.getWidth() / 2, y);
					tutArrowPressSprite.paint(Game.graphics);
				}
				break;
			case 4:
				if (tutorialSteps[step][k] == 0)
				{
					Game.graphics.drawImage(tutButHoldImage, shift + Game.screenWidth / 2 - tutButPressImage.getWidth() / 2, centerY - tutButPressImage.getHeight() / 2, 0);
				}
				else if (step == 2 && (blinkStep == 1 || blinkStep == 3 || blinkStep == 5) || step != 2)
				{
					Game.graphics.drawImage(tutButPressImage, shift + Game.screenWidth / 2 - tutButPressImage.getWidth() / 2, centerY - tutButPressImage.getHeight() / 2, 0);
				}
				break;
			case 1:
				if (tutorialSteps[step][k] == 0)
				{
					tutArrowHoldSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
					tutArrowHoldSprite.setPosition(shift + dpadX, centerY - tutArrowHoldSprite.getHeight() / 2);
					tutArrowHoldSprite.paint(Game.graphics);
				}
				else
				{
					tutArrowPressSprite.setTransform(Sprite.TRANS_MIRROR_ROT270);
					tutArrowPressSprite.setPosition(shift + dpadX, centerY - tutArrowPressSprite.getHeight() / 2);
					// In step 5 the bottom press shows on blink step 0 and the left press on step
					// 1, labelled 1 and 2 in that order.
					if (step == 0 && blinkStep >= 6 && blinkStep <= 7 || step == 5 && blinkStep == 1 || step != 0 && step != 5)
					{
						tutArrowPressSprite.paint(Game.graphics);
					}
				}
				if (step == 5)
				{
					// Positioned from the press sprite's x, which the branch above has just set
					// when this pair is a press.
					Game.graphics.drawImage(tutNum2Image, tutArrowPressSprite.getX() - tutNum2Image.getWidth() / 2, centerY - tutNum1Image.getHeight() / 2, 0);
				}
				break;
			case 2:
				if (tutorialSteps[step][k] == 0)
				{
					tutArrowHoldSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
					tutArrowHoldSprite.setPosition(shift + Game.screenWidth / 2 - tutArrowHoldSprite.getWidth() / 2, y + tutDpadImage.getHeight() - tutArrowHoldSprite.getHeight());
					tutArrowHoldSprite.paint(Game.graphics);
				}
				else
				{
					tutArrowPressSprite.setTransform(Sprite.TRANS_MIRROR_ROT180);
					tutArrowPressSprite.setPosition(shift + Game.screenWidth / 2 - tutArrowPressSprite.getWidth() / 2, y + tutDpadImage.getHeight() - tutArrowPressSprite.getHeight());
					if (step == 0 && blinkStep >= 3 && blinkStep <= 4 || step == 5 && blinkStep == 0 || step != 0 && step != 5)
					{
						tutArrowPressSprite.paint(Game.graphics);
					}
				}
				if (step == 5)
				{
					Game.graphics.drawImage(tutNum1Image, shift + dpadX + tutDpadImage.getWidth() / 2 - tutNum1Image.getWidth() / 2, centerY + tutDpadImage.getHeight() / 2 - tutNum1Image.getHeight() / 2, 0);
				}
				break;
			case 3:
				if (tutorialSteps[step][k] == 0)
				{
					tutArrowHoldSprite.setTransform(Sprite.TRANS_ROT90);
					tutArrowHoldSprite.setPosition(shift + dpadX + tutDpadImage.getWidth() - tutArrowHoldSprite.getWidth(), centerY - tutArrowHoldSprite.getHeight() / 2);
					tutArrowHoldSprite.paint(Game.graphics);
				}
				else if (step == 0 && blinkStep >= 9 && blinkStep <= 10 || step != 0)
				{
					tutArrowPressSprite.setTransform(Sprite.TRANS_ROT90);
					tutArrowPressSprite.setPosition(shift + dpadX + tutDpadImage.getWidth() - tutArrowPressSprite.getWidth(), centerY - tutArrowPressSprite.getHeight() / 2);
					tutArrowPressSprite.paint(Game.graphics);
				}
				break;
			case 5:
				if (tutorialSteps[step][k] == 0)
				{
					// Only a hold form exists for the star key; a press flag for control 5 draws
					// nothing.
					Game.graphics.drawImage(tutStarHoldImage, shift + Game.screenWidth / 2 - tutStarImage.getWidth() - tutStarImage.getWidth() / 2, Game.screenHeight - 3 - tutStarImage.getHeight(), 0);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows two digits in the centre of the top bar only in modes 0, 1 and 2 with a finite time
	 * limit, and the no-end image otherwise. time / 10000 is the tens digit and time / 1000 % 10
	 * the units digit, so 47300 shows 4 and 7. Negative times are clamped to 0.
	 */
	public static void drawTimer(int time)
	{
		if (Game.timeLimitIndex != Game.infiniteTimeIndex && (Game.mode == 1 || Game.mode == 0 || Game.mode == 2))
		{
			numberSprite.setFrame(MathUtil.max(0, time / 10000));
			numberSprite.setPosition(Game.screenWidth / 2 - numberSprite.getWidth(), 13 - numberSprite.getHeight() / 2 - 1);
			numberSprite.paint(Game.graphics);
			numberSprite.setFrame(MathUtil.max(0, time / 1000 % 10));
			numberSprite.setPosition(Game.screenWidth / 2, 13 - numberSprite.getHeight() / 2 - 1);
			numberSprite.paint(Game.graphics);
		}
		else
		{
			Game.graphics.drawImage(noEndImage, Game.screenWidth / 2 - noEndImage.getWidth() / 2, 13 - noEndImage.getHeight() / 2 - 1, 0);
		}
	}

	/**
	 * Draws a stripe 5 pixels tall: rows y and y+4 in the darkest shade, rows y+1 and y+3 in the
	 * middle shade, and row y+2 in the fill shade. When both flags are set, damage takes priority
	 * over track.
	 */
	private static void drawStripe(int startX, int endX, int y, boolean damage, boolean track)
	{
		if (damage)
		{
			Game.graphics.setColor(12257030);
		}
		else if (track)
		{
			Game.graphics.setColor(2052613);
		}
		else
		{
			Game.graphics.setColor(4035075);
		}
		Game.graphics.drawLine(startX, y, endX, y);
		Game.graphics.drawLine(startX, y + 5 - 1, endX, y + 5 - 1);
		if (damage)
		{
			Game.graphics.setColor(15272202);
		}
		else if (track)
		{
			Game.graphics.setColor(1660673);
		}
		else
		{
			Game.graphics.setColor(3846661);
		}
		Game.graphics.drawLine(startX, y + 1, endX, y + 1);
		Game.graphics.drawLine(startX, y + 5 - 2, endX, y + 5 - 2);
		if (damage)
		{
			Game.graphics.setColor(16748033);
		}
		else if (track)
		{
			Game.graphics.setColor(2456834);
		}
		else
		{
			Game.graphics.setColor(5308164);
		}
		for (int i = 0; i < 1; i++)
		{
			Game.graphics.drawLine(startX, y + 2 + i, endX, y + 2 + i);
		}
	}

	/**
	 * The left bar grows rightward from x 9 and the right bar grows leftward from barX0, each
	 * scaled by value / 100. Any positive value shows at least one pixel. When damage is set, a
	 * full-length track stripe is drawn first and the filled part is drawn over it.
	 */
	public static void drawStaminaBars(int firstValue, int secondValue, boolean damage)
	{
		int barValue = MathUtil.max(firstValue * 100 / 100, 0);
		int inset = 0;
		// With screenWidth 128, the length of each bar is 64 - 27 = 37 pixels.
		int barWidth = Game.screenWidth / 2 - 2 - 4 - 6 - 14 - 1 - inset;
		if (damage)
		{
			drawStripe(9, 9 + barWidth, 8, false, true);
		}
		int barX0 = 9;
		int size = barWidth;
		int barX = barX0 + size * barValue / 100;
		if (firstValue > 0 && barX <= barX0)
		{
			barX = barX0 + 1;
		}
		if (barX > barX0 && firstValue > 0)
		{
			drawStripe(barX0, barX, 8, damage, false);
		}
		barValue = MathUtil.max(secondValue * 100 / 100, 0);
		barX0 = Game.screenWidth / 2 + 14 + 2 + 1 + inset + Game.screenWidth / 2 - 2 - 4 - 6 - 14;
		size = -barWidth;
		// With screenWidth 128, barX0 is 119, so a value of 50 ends at 119 - 18 - 1 = 100.
		barX = barX0 + size * barValue / 100 - 1;
		if (secondValue > 0 && barX >= barX0)
		{
			barX = barX0 - 1;
		}
		if (damage)
		{
			drawStripe(barX0, barX0 + size - 1, 8, false, true);
		}
		if (barX < barX0 && secondValue > 0)
		{
			drawStripe(barX0, barX, 8, damage, false);
		}
	}

	/**
	 * Each side has three segments of 33 fame points each, with fame capped at 100, and each
	 * segment is 3 pixels tall at y 15. The dark frame is drawn first and the fill over it in
	 * colours chosen by improved. The right segments are first cleared to black at the same spots
	 * they are then drawn on.
	 */
	public static void drawFameBars(Agent first, Agent second)
	{
		int inset = 0;
		int space = 2;
		int posX = 9;
		int posY = 15;
		int width = Game.screenWidth / 2 - 2 - 4 - 6 - 14 - 1 - inset;
		// Each segment is two ninths of the stamina bar length: for 37 pixels that is 8.
		int w = width * 2 / 9;
		int margin = 1;

		// left agent
		int value = MathUtil.min(first.fame, 100);
		for (int i = 0; i < 3; i++)
		{
			if (i > 0)
			{
				// Each later segment sees 33 fewer points, so fame 50 fills segment 0 fully,
				// segment 1 to 17*8/33 = 4 pixels, and leaves segment 2 empty because -16 clamps
				// to 0.
				value -= 33;
			}
			int barX0 = posX + i * (w + space);
			Game.graphics.setColor(266017);
			Game.graphics.drawLine(barX0, posY, barX0 + w * 33 / 33 - 1, posY);
			for (int k = 0; k < 1; k++)
			{
				Game.graphics.setColor(1449798);
				Game.graphics.drawLine(barX0, posY + 1 + k, barX0 + w * 33 / 33 - 1, posY + 1 + k);
			}
			Game.graphics.setColor(266017);
			Game.graphics.drawLine(barX0, posY + 2, barX0 + w * 33 / 33 - 1, posY + 2);
			if (MathUtil.max(MathUtil.min(33, value), 0) * w / 33 > 0)
			{
				Game.graphics.setColor(first.improved ? 761586 : 807093);
				Game.graphics.drawLine(barX0, posY, barX0 + MathUtil.max(MathUtil.min(33, value), 0) * w / 33 - 1, posY);
				for (int k = 0; k < 1; k++)
				{
					Game.graphics.setColor(first.improved ? 6285042 : 7318013);
					Game.graphics.drawLine(barX0, posY + 1 + k, barX0 + MathUtil.max(MathUtil.min(33, value), 0) * w / 33 - 1, posY + 1 + k);
				}
				Game.graphics.setColor(first.improved ? 761586 : 807093);
				Game.graphics.drawLine(barX0, posY + 2, barX0 + MathUtil.max(MathUtil.min(33, value), 0) * w / 33 - 1, posY + 2);
			}
		}
		posX = Game.screenWidth - 2 - 4 - 3 + margin;
		for (int i = 0; i < 3; i++)
		{
			Game.graphics.setColor(0);
			Game.graphics.fillRect(posX - i * (w + space) - w, posY, w, 3);
		}

		// right agent
		value = MathUtil.min(second.fame, 100);
		// width is reused as the segment capacity of 33 for the right side's scaling.
		width = 33;
		for (int i = 0; i < 3; i++)
		{
			if (i > 0)
			{
				value -= 33;
			}
			int barX0 = Game.screenWidth - 2 - 4 - 3 - i * (w + space);
			Game.graphics.setColor(266017);
			Game.graphics.drawLine(barX0, posY, barX0 - width * w / 33 + 1, posY);
			for (int k = 0; k < 1; k++)
			{
				Game.graphics.setColor(1449798);
				Game.graphics.drawLine(barX0, posY + 1 + k, barX0 - width * w / 33 + 1, posY + 1 + k);
			}
			Game.graphics.setColor(266017);
			Game.graphics.drawLine(barX0, posY + 2, barX0 - width * w / 33 + 1, posY + 2);
			if (MathUtil.max(MathUtil.min(33, value), 0) * w / 33 > 0)
			{
				Game.graphics.setColor(second.improved ? 761586 : 807093);
				Game.graphics.drawLine(barX0, posY, barX0 - MathUtil.max(MathUtil.min(width, value), 0) * w / width + 1, posY);
				Game.graphics.setColor(second.improved ? 6285042 : 7318013);
				for (int k = 0; k < 1; k++)
				{
					Game.graphics.drawLine(barX0, posY + 1 + k, barX0 - MathUtil.max(MathUtil.min(width, value), 0) * w / width + 1, posY + 1 + k);
				}
				Game.graphics.setColor(second.improved ? 761586 : 807093);
				Game.graphics.drawLine(barX0, posY + 2, barX0 - MathUtil.max(MathUtil.min(width, value), 0) * w / 33 + 1, posY + 2);
			}
		}
	}

	/**
	 * Framed meter at the bottom left. The pointer moves over two thirds of the bar as percent
	 * goes from 0 to 100, and is clamped at the bar's full width. At 100 or more it moves 2 more
	 * pixels before the clamp: with a bar 60 wide, 50 gives 20, 100 gives 42, and 150 gives 60.
	 */
	public static void drawSpecialBar(int percent)
	{
		int startX = 3;
		int startY = Game.screenHeight - 3 - 16;
		startY -= 3;
		int w = specBarImage.getWidth() + 6;
		int h = specMarkImage.getHeight();
		int barY = (specMarkImage.getHeight() - specBarImage.getHeight()) / 2;
		int arrowX = (specAdjustImage.getWidth() - specMarkImage.getWidth()) / 2;
		drawFramedBox(startX, startY, w, h, 4653313, true);
		Game.graphics.drawImage(specBarImage, startX + 3, startY + barY, 0);
		Game.graphics.drawImage(specMarkImage, startX + 3 + specBarImage.getWidth() * 2 / 3, startY, 0);
		if (percent >= 100)
		{
			Game.graphics.drawImage(specAdjustImage, startX + 3 - arrowX + MathUtil.min(specBarImage.getWidth(), percent * specBarImage.getWidth() * 2 / 3 / 100 + 2), startY, 0);
		}
		else
		{
			Game.graphics.drawImage(specAdjustImage, startX + 3 - arrowX + MathUtil.min(specBarImage.getWidth(), percent * specBarImage.getWidth() * 2 / 3 / 100), startY, 0);
		}
	}

	public static void drawMenuArrow()
	{
		// Bottom-right corner with a 3-pixel margin, using the image loaded by loadGameImages.
		Game.graphics.drawImage(arrowMenuImage, Game.screenWidth - arrowMenuImage.getWidth() - 3, Game.screenHeight - arrowMenuImage.getHeight() - 3, 0);
	}

	/**
	 * Draws only while the fighter is cooling down. failMask bit 4 points at the left edge, bit 2
	 * at the top below the eagle height, and bit 8 at the bottom; other bits draw nothing here.
	 */
	public static void drawBorderArrows(Agent fighter)
	{
		if (!fighter.isCoolingDown())
		{
			return;
		}
		if ((fighter.failMask & 4) != 0)
		{
			borderArrowSprite.setTransform(Sprite.TRANS_ROT180);
			borderArrowSprite.setPosition(2, Game.screenHeight / 2 - borderArrowSprite.getHeight() / 2);
			borderArrowSprite.paint(Game.graphics);
		}
		if ((fighter.failMask & 2) != 0)
		{
			borderArrowSprite.setTransform(Sprite.TRANS_ROT270);
			borderArrowSprite.setPosition(Game.screenWidth / 2 - borderArrowSprite.getWidth() / 2, 25 + eagleImage.getHeight());
			borderArrowSprite.paint(Game.graphics);
		}
		if ((fighter.failMask & 8) != 0)
		{
			borderArrowSprite.setTransform(Sprite.TRANS_ROT90);
			borderArrowSprite.setPosition(Game.screenWidth / 2 - borderArrowSprite.getWidth() / 2, Game.screenHeight - 1 - 24 - eagleImage.getHeight());
			borderArrowSprite.paint(Game.graphics);
		}
	}

	/**
	 * One row of background tiles is clipped to the panel so the last tile cannot spill past x +
	 * w; the clip is then reset to the full screen, not to any clip set before. The edge band has
	 * three coloured lines and a black line: at the bottom with the black line at y + h, or at the
	 * top with it at y + 3.
	 */
	public static void drawMenuPanel(int x, int y, int w, int h, boolean bottomEdge)
	{
		Game.graphics.setClip(x, y, w, h);
		for (int sx = x; sx < x + w; sx += menuBackground.getWidth())
		{
			Game.graphics.drawImage(menuBackground, sx, y, 0);
		}
		Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (bottomEdge)
		{
			Game.graphics.setColor(3217416);
			Game.graphics.drawLine(x, y + h - 3, x + w - 1, y + h - 3);
			Game.graphics.setColor(8479041);
			Game.graphics.drawLine(x, y + h - 2, x + w - 1, y + h - 2);
			Game.graphics.setColor(4598034);
			Game.graphics.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
			Game.graphics.setColor(0);
			Game.graphics.drawLine(x, y + h, x + w - 1, y + h);
		}
		else
		{
			Game.graphics.setColor(3217416);
			Game.graphics.drawLine(x, y, x + w - 1, y);
			Game.graphics.setColor(8479041);
			Game.graphics.drawLine(x, y + 1, x + w - 1, y + 1);
			Game.graphics.setColor(4598034);
			Game.graphics.drawLine(x, y + 2, x + w - 1, y + 2);
			Game.graphics.setColor(0);
			Game.graphics.drawLine(x, y + 3, x + w - 1, y + 3);
		}
	}

	/**
	 * Same four-line band as drawMenuPanel's bottom edge, but ending with the black line on y
	 * itself.
	 */
	public static void drawBottomEdge(int x, int y, int w)
	{
		Game.graphics.setColor(3217416);
		Game.graphics.drawLine(x, y - 3, x + w - 1, y - 3);
		Game.graphics.setColor(8479041);
		Game.graphics.drawLine(x, y - 2, x + w - 1, y - 2);
		Game.graphics.setColor(4598034);
		Game.graphics.drawLine(x, y - 1, x + w - 1, y - 1);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(x, y, x + w - 1, y);
	}

	/**
	 * Draws a full-width bar without corner pieces, then a 28-pixel bracketed box in the centre
	 * for the timer, then the two fighter icons below the bar at y 26. It needs loadGameImages for
	 * the icons and the corner sprite.
	 */
	public static void drawTopBar()
	{
		int h = 21;
		drawFramedBox(2, 2, Game.screenWidth - 2 - 2, h, 4653313, false);
		drawFramedBox(Game.screenWidth / 2 - 14, 1, 28, 24, 921102, true);
		Game.graphics.drawImage(ingameIcons[0], 2, 26, 0);
		Game.graphics.drawImage(ingameIcons[1], Game.screenWidth - 2 - ingameIcons[1].getWidth(), 26, 0);
	}

	public static int getHeaderHeight()
	{
		// This is 26 for the bar, plus the icon height, plus 6, leaving room for the jewel row
		// drawn at icon height + 2.
		return 26 + ingameIcons[0].getHeight() + 6;
	}

	/**
	 * Fills the box, then draws four nested outlines at insets 0 to 3. The outer outline runs to x
	 * + w and y + h, so it covers w + 1 pixels each way. With brackets set, the corner sprite is
	 * rotated into each corner, overhanging the outline by one pixel.
	 */
	public static void drawFramedBox(int x, int y, int w, int h, int color, boolean brackets)
	{
		Game.graphics.setColor(color);
		Game.graphics.fillRect(x, y, w, h);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(x, y, x + w, y);
		Game.graphics.drawLine(x + w, y, x + w, y + h);
		Game.graphics.drawLine(x, y + h, x + w, y + h);
		Game.graphics.drawLine(x, y, x, y + h);
		Game.graphics.setColor(3483672);
		Game.graphics.drawLine(x + 1, y + 1, x + w - 1, y + 1);
		Game.graphics.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 1);
		Game.graphics.drawLine(x + 1, y + h - 1, x + w - 1, y + h - 1);
		Game.graphics.drawLine(x + 1, y + 1, x + 1, y + h - 1);
		Game.graphics.setColor(10249786);
		Game.graphics.drawLine(x + 2, y + 2, x + w - 2, y + 2);
		Game.graphics.drawLine(x + w - 2, y + 2, x + w - 2, y + h - 2);
		Game.graphics.drawLine(x + 2, y + h - 2, x + w - 2, y + h - 2);
		Game.graphics.drawLine(x + 2, y + 2, x + 2, y + h - 2);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(x + 3, y + 3, x + w - 3, y + 3);
		Game.graphics.drawLine(x + w - 3, y + 3, x + w - 3, y + h - 3);
		Game.graphics.drawLine(x + 3, y + h - 3, x + w - 3, y + h - 3);
		Game.graphics.drawLine(x + 3, y + 3, x + 3, y + h - 3);
		if (brackets)
		{
			cornerBoxSprite.setTransform(Sprite.TRANS_ROT270);
			cornerBoxSprite.setPosition(x - 1, y - 1);
			cornerBoxSprite.paint(Game.graphics);
			cornerBoxSprite.setTransform(Sprite.TRANS_NONE);
			cornerBoxSprite.setPosition(x + w + 2 - cornerBoxSprite.getWidth(), y - 1);
			cornerBoxSprite.paint(Game.graphics);
			cornerBoxSprite.setTransform(Sprite.TRANS_ROT90);
			cornerBoxSprite.setPosition(x + w + 2 - cornerBoxSprite.getWidth(), y + h + 2 - cornerBoxSprite.getHeight());
			cornerBoxSprite.paint(Game.graphics);
			cornerBoxSprite.setTransform(Sprite.TRANS_ROT180);
			cornerBoxSprite.setPosition(x - 1, y + h + 2 - cornerBoxSprite.getHeight());
			cornerBoxSprite.paint(Game.graphics);
		}
	}

	/**
	 * Fills the panel and draws the same top band as drawMenuPanel's top edge and the same bottom
	 * band as its bottom edge, with the bottom black line at y + h.
	 */
	public static void drawPanelEdges(int x, int y, int w, int h)
	{
		Game.graphics.setColor(921102);
		Game.graphics.fillRect(x, y, w, h);
		Game.graphics.setColor(3217416);
		Game.graphics.drawLine(x, y, x + w - 1, y);
		Game.graphics.setColor(8479041);
		Game.graphics.drawLine(x, y + 1, x + w - 1, y + 1);
		Game.graphics.setColor(4598034);
		Game.graphics.drawLine(x, y + 2, x + w - 1, y + 2);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(x, y + 3, x + w - 1, y + 3);
		Game.graphics.setColor(3217416);
		Game.graphics.drawLine(x, y + h - 3, x + w - 1, y + h - 3);
		Game.graphics.setColor(8479041);
		Game.graphics.drawLine(x, y + h - 2, x + w - 1, y + h - 2);
		Game.graphics.setColor(4598034);
		Game.graphics.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
		Game.graphics.setColor(0);
		Game.graphics.drawLine(x, y + h, x + w - 1, y + h);
	}

	public static int getBorderHeight()
	{
		// Returns 0 before loadMenuImages or after releaseImages, instead of failing.
		if (menuBorder == null)
		{
			return 0;
		}
		return menuBorder.getHeight();
	}

	/**
	 * One background row between two border strips, the same layout as drawFooterBackdrop; unlike
	 * getBorderHeight it needs the menu images loaded.
	 */
	public static int getFooterHeight()
	{
		return menuBorder.getHeight() * 2 + menuBackground.getHeight();
	}

	/**
	 * top and bottom are screen y values. Background rows fill the space between the two border
	 * strips, and the borders are drawn afterwards so they cover any partial last row. The clip is
	 * then reset to the full screen.
	 */
	private static void drawBackdrop(int top, int bottom)
	{
		Game.graphics.setClip(0, top, Game.screenWidth, bottom);
		for (int y = 0; y < bottom - top - 2 * menuBorder.getHeight(); y += menuBackground.getHeight())
		{
			for (int x = 0; x < Game.screenWidth; x += menuBackground.getWidth())
			{
				Game.graphics.drawImage(menuBackground, x, top + menuBorder.getHeight() + y, 0);
			}
		}
		for (int x = 0; x < Game.screenWidth; x += menuBorder.getWidth())
		{
			Game.graphics.drawImage(menuBorder, x, bottom - menuBorder.getHeight(), 0);
		}
		for (int x = 0; x < Game.screenWidth; x += menuBorder.getWidth())
		{
			Game.graphics.drawImage(menuBorder, x, top, 0);
		}
		Game.graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}

	public static void drawFooterBackdrop()
	{
		// Places the backdrop directly above the 14-pixel footer strip that clearFooter fills.
		drawBackdrop(Game.screenHeight - 14 - menuBackground.getHeight() - 2 * menuBorder.getHeight(), Game.screenHeight - 14);
	}

	public static void drawBackdropAt(int top, int bottom)
	{
		drawBackdrop(top, bottom);
	}

	/**
	 * Paints over the 14-pixel footer strip at the bottom so new soft-key labels do not draw over
	 * old ones.
	 */
	private static void clearFooter()
	{
		Game.graphics.setColor(921102);
		Game.graphics.fillRect(0, Game.screenHeight - 14, Game.screenWidth, 14);
	}

	/**
	 * Each of the three slots is optional: null leaves it empty, but the footer is always cleared
	 * first. All labels use font 0 and sit at screenHeight - 7.
	 */
	public static void drawFooterText(String left, String center, String right)
	{
		clearFooter();
		TextRenderer.setFont((byte)0);
		if (left != null)
		{
			TextRenderer.draw(left, 5, Game.screenHeight - 7, 33);
		}
		if (right != null)
		{
			TextRenderer.draw(right, Game.screenWidth - 5, Game.screenHeight - 7, 34);
		}
		if (center != null)
		{
			// this marker string draws the soft-key arrows instead of text
			if (center.equals("drawArrows()"))
			{
				Game.graphics.drawImage(arrowsImage, Game.screenWidth / 2 - arrowsImage.getWidth() / 2, Game.screenHeight - 4 - arrowsImage.getHeight(), 0);
			}
			else
			{
				TextRenderer.draw(center, Game.screenWidth / 2, Game.screenHeight - 7, 40);
			}
		}
	}

	/**
	 * Loads the image again on every call through ResourceLoader. Indexes 0 to 8 each have their
	 * own image, and any other index gets the same image as 7; getIconImage and getIngameImage
	 * follow the same mapping.
	 */
	public static final Image getLogoImage(int index)
	{
		switch (index)
		{
			case 0 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_mac.png");
			case 1 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_ama.png");
			case 2 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_jub.png");
			case 3 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_bull.png");
			case 4 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_trid.png");
			case 5 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_hag.png");
			case 6 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_tig.png");
			case 7 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_max.png");
			case 8 :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_com.png");
			default :
				return ResourceLoader.loadImage("/data/2d/128x160/logo_max.png");
		}
	}

	public static final Image getIconImage(int index)
	{
		switch (index)
		{
			case 0 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_mace.png");
			case 1 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_amazon.png");
			case 2 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_juba.png");
			case 3 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_bovinus.png");
			case 4 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_trident.png");
			case 5 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_hagen.png");
			case 6 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_tiger.png");
			case 7 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_maximus.png");
			case 8 :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_commodus.png");
			default :
				return ResourceLoader.loadImage("/data/2d/128x160/icon_maximus.png");
		}
	}

	/**
	 * Used only by loadGameImages to fill the two slots of ingameIcons.
	 */
	private static Image getIngameImage(int index)
	{
		switch (index)
		{
			case 0 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_mac.png");
			case 1 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_ama.png");
			case 2 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_jub.png");
			case 3 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_bull.png");
			case 4 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_trid.png");
			case 5 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_hag.png");
			case 6 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_tig.png");
			case 7 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_max.png");
			case 8 :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_com.png");
			default :
				return ResourceLoader.loadImage("/data/2d/128x160/ingame_max.png");
		}
	}

	/**
	 * The left wing ends 3 pixels before x, and the right wing is mirrored and starts 3 pixels
	 * after x; both are one pixel below y.
	 */
	public static void drawSideArrow(boolean left, int x, int y)
	{
		if (left)
		{
			selectedWing.setTransform(Sprite.TRANS_NONE);
			selectedWing.setPosition(x - selectedWing.getWidth() - 3, y + 1);
		}
		else
		{
			selectedWing.setTransform(Sprite.TRANS_MIRROR);
			selectedWing.setPosition(x + 3, y + 1);
		}
		selectedWing.paint(Game.graphics);
	}

	/**
	 * Clears array elements before the arrays, then every other image and sprite field. After
	 * this, only getBorderHeight can run safely until one of the load methods runs again.
	 */
	public static void releaseImages()
	{
		if (ingameIcons != null)
		{
			for (int i = 0; i < ingameIcons.length; i++)
			{
				ingameIcons[i] = null;
			}
			ingameIcons = null;
		}
		if (fameImages != null)
		{
			for (int i = 0; i < fameImages.length; i++)
			{
				fameImages[i] = null;
			}
			fameImages = null;
		}
		borderArrowSprite = null;
		tutDpadImage = null;
		tutArrowHoldSprite = null;
		tutArrowPressSprite = null;
		tutButHoldImage = null;
		tutButPressImage = null;
		tutPressImage = null;
		tutHoldImage = null;
		tutNum1Image = null;
		tutNum2Image = null;
		tutHashImage = null;
		tutStarImage = null;
		tutStarHoldImage = null;
		specAdjustImage = null;
		specBarImage = null;
		specMarkImage = null;
		jewelImage = null;
		eagleImage = null;
		colosseumSprite = null;
		gradientImage = null;
		numberSprite = null;
		noEndImage = null;
		selectedWing = null;
		filterImage = null;
		arrowsImage = null;
		menuBackground = null;
		menuBorder = null;
		arrowMenuImage = null;
		cornerBoxSprite = null;
	}
}
