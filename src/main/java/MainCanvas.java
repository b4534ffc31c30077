import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
   // screen position filled in by projectScreen
   public static int cursorX;
   public static int selectedIndex;

   private static boolean running = true;
   public static long tickCount = 0;

   public static int screenState = 1;
   public static int frameCount = 0;

   public static boolean musicOn = true;

   private static Graphics graphics;

   public static String[] labels;

   private static final byte[] daysPerMonth = {30, 24, 37, 23, 32, 24, 29};

   private static final boolean[] activeDays = {false, true, true, true, false, true, true};
   static byte[][] tileData;
   public static int screenId;
   public static int frameDelay = 101;

   // HUD atlas for the meters and the bottom panel
   private static Image backgroundImage3;
   // strip of team icons, 13x10 each
   private static Image iconImage;
   // the two current team icons stacked, built in buildImages
   private static Image fontImage;
   private static Image arrowImage;
   private static Image barBuffer;
   private static Image backgroundImage4;
   // slide-in banner image
   private static Image iconImage2;
   private static Image frameImage;
   private static Image backdropImage;
   // the two current small team icons stacked, built in buildImages
   private static Image arrowImage2;
   // strip of small team icons, 8x7 each
   private static Image frameImage2;
   private static Image backgroundImage5;
   static Graphics barGraphics;
   static Graphics barBufferGraphics;
   static Graphics overlayGraphics;

   public static int lastSelectedIndex = 0;
   private static boolean flagU = false;

   private static int difficulty = 1;

   private static int[] indexes = new int[2];
   public static byte[] colorIndices = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};

   public static String statusText;
   public static int selectedIndex2 = -1;
   private static int anchorX = 0;
   private static int anchorY = 0;

   public static int cursorX2 = 0;

   public static int animFrame = 0;

   private static boolean fadeColorR = false;
   private static boolean fadeActive = false;
   public static String[] captions = new String[2];
   // horizontal offset of the HUD
   public static int cardsPerHand = 13;

   public static int lastEvent;
   // clock minutes
   public static int minutes;
   // clock seconds
   public static int seconds;

   public static int animTimer;
   private static boolean blinking;
   // horizontal camera offset
   protected static int cameraX;
   // vertical camera offset
   protected static int cameraY;
   static int barX;
   static int barY;

   static int barLength;

   public static boolean showHelper = false;
   // when true the bottom panel and helper are drawn after the mode screen
   private static boolean redrawNeeded = true;
   public static String pendingMessage = null;
   public static int hudLeft = 6;
   // y of the charge meter
   public static int barTop = 180;
   // width of the banner image in pixels
   public static int barWidthPx = 92;
   public static int barHeight = 18;

   public static int panelHeight = 160;

   public static int rowHeight = 100;

   public static int panelWidth = 41;
   // start x position of the banner slide-in

   public static int barLength2 = 310;
   private static int timerPosX = 0;
   private static int barFillWidth;
   public static long flashUntil = 0;
   public static boolean flashing = false;
   private static boolean helperEnabled = true;

   public static int gameMode2;
   public static int choiceOne = 1;
   public static int choiceTwo = 2;
   public static int choiceThree = 3;
   public static int choiceFour = 4;
   public static int choiceSix = 6;
   public static int choiceSeven = 7;
   public static int hitIdx = 8;


   public static int cameraShiftX;
   public static int cameraShiftY = 0;
   private static byte[] board2 = new byte[32];
   private static int gameType = 0;


   private static void drawScreen() {
      // The logo is skipped in the outro states 101 to 103, in state 9, in state 1 with subState
      // 0, and in mode 6.
      if (Contestants.state != 101
              && Contestants.state != 102
              && Contestants.state != 103
              && Contestants.state != 9
              && (Contestants.state != 1 || Contestants.subState != 0)
              && gameMode2 != 6) {

         drawLogo();
      }

      drawProgressBar();

      if (gameMode2 == 6) {
         // Mode 6 blanks a 19-pixel strip at the bottom of the screen. It picks one of two labels
         // by whether lastSelectedIndex is below 2.
         graphics.setColor(0);
         graphics.fillRect(0, 221, 320, 19);
         drawText(graphics, labels[lastSelectedIndex < 2 ? 45 : 46], 8, 224, 1, 0, 0);

         drawText(graphics, labels[145], 312, 224, 1, 2, 0);

      }

      if (gameMode2 != 2 && gameMode2 != 6) {
         // redrawNeeded is cleared before the switch. Only state 9 at timer 1 and unlisted states
         // set it again, and that decides whether the panel and helper are drawn below.
         redrawNeeded = false;
         switch (Contestants.state) {
            case 1:
               updateSpawnTimer();
               if (Contestants.subState <= 2) {
                  graphics.setClip(0, 0, 320, 240);
                  updateParticles();
                  graphics.drawImage(arrowImage, 208, 2, 0);
               }

               if (Contestants.timer > 100) {
                  break;
               }

               drawBanner();
               break;
            case 2:
               if (Contestants.subState != 3) {
                  break;
               }

               drawHudLabels();
               break;
            case 3:
               if (Contestants.subState == 3) {
                  drawTitle(labels[136], hitIdx);
               }

               if (Contestants.timer > 250) {
                  break;
               }

               drawCaption(labels[99]);
               break;
            case 4:
               if (Contestants.subState == 3) {
                  drawTitle(labels[129] + ' ' + labels[130], choiceOne);
               }

               if (Contestants.timer > 250) {
                  break;
               }

               drawCaption(labels[96]);
               break;
            case 5:
               if (Contestants.subState == 3) {
                  drawTitle(labels[97], choiceTwo);
               }

               if (Contestants.timer > 250) {
                  break;
               }

               drawCaption(labels[97]);
               break;
            case 6:
               if (Contestants.subState == 3) {
                  drawTitle(labels[98], choiceThree);
               }

               if (Contestants.timer > 250) {
                  break;
               }

               drawCaption(labels[101]);
               break;
            case 7:
               if (Contestants.subState == 3) {
                  drawTitle(labels[98], choiceThree);
               }

               if (Contestants.timer > 250) {
                  break;
               }

               drawCaption(labels[102]);
               break;
            case 8:
               if (Contestants.subState == 3 && Contestants.phase == 1) {
                  RandomSource home = Contestants.teamA.players[0];
                  if (Contestants.direction == -1) {
                     // projectScreen writes cursorX and selectedIndex. When the second call runs
                     // it overwrites the first, so the marker sits at the +1280 point.
                     projectScreen(home.worldX - 1280, home.worldY - 7680, 0);
                     if (lastEvent != 99 && !Contestants.activePlayer.body.flipped) {
                        projectScreen(home.worldX + 1280, home.worldY - 7680, 0);
                     }

                     RandomSource.marker.posX = cursorX;
                     RandomSource.marker.posY = selectedIndex;
                     // The animation is set only when it differs, so the marker keeps advancing
                     // across frames instead of restarting.
                     if (RandomSource.marker.animId != 27) {
                        RandomSource.marker.setAnim(27, true);
                     }

                     RandomSource.marker.draw(graphics, cameraX, cameraY);
                     RandomSource.marker.update();
                  } else if (Contestants.direction == 1) {
                     projectScreen(home.worldX - 1280, home.worldY + 5888, 0);
                     if (lastEvent != 99 && !Contestants.activePlayer.body.flipped) {
                        projectScreen(home.worldX + 1280, home.worldY + 5888, 0);
                     }

                     RandomSource.marker.posX = cursorX;
                     RandomSource.marker.posY = selectedIndex;
                     if (RandomSource.marker.animId != 28) {
                        RandomSource.marker.setAnim(28, true);
                     }

                     RandomSource.marker.draw(graphics, cameraX, cameraY);
                     RandomSource.marker.update();
                  }
               }

               if (Contestants.timer > 245) {
                  break;
               }

               if (lastEvent == 99 && Contestants.attemptCount != 0) {
                  graphics.setClip(0, 0, 320, 240);
                  drawButton(102, 160, 116, 36, 6710886, 1);
                  drawButton(102, 196, 116, 18, 0, 1);
                  graphics.setClip(0, 0, 320, 240);
                  graphics.setColor(3355443);
                  graphics.drawLine(128, 178, 216, 178);

                  // Five dividers at x 128, 146, ..., 200 split the grid into 18-pixel columns,
                  // matching the mark spacing.
                  for (int col = 0; col < 5; col++) {
                     graphics.drawLine(128 + 18 * col, 161, 128 + 18 * col, 195);
                  }

                  drawTeamSlot(0, 107, 164);
                  drawIconBorder(graphics, 0, 107, 164);
                  drawTeamSlot(1, 107, 182);
                  drawIconBorder(graphics, 1, 107, 182);
                  drawText(graphics, labels[100], 160, 201, 1, 1, 0);

                  // one mark per attempt of the current set of ten
                  for (int i = 0; i < (Contestants.attemptCount - 1) % 10 + 1; i++) {
                     // Marks fill a two-row grid column by column, so i = 3 lands at x 155, y 187.
                     // The count wraps every ten: 10 attempts give 10 marks, 11 give 1.
                     RandomSource.marker.setAnim(Contestants.results[i] ? 22 : 21, false);
                     RandomSource.marker.spriteData.drawFrame(
                             graphics, 137 + 18 * (i / 2), 169 + 18 * (i % 2), false, false, RandomSource.marker.frame, 0);
                  }
               } else {
                  graphics.setColor(0);
                  drawCaption(labels[100]);
               }
               break;
            case 9:
               if (Contestants.timer == 1) {
                  redrawNeeded = true;
               }

               if (screenState == 5) {
                  drawMap(cameraX, cameraY);
                  drawScoreCounter();
               }

               if (Contestants.timer < 55) {
                  drawHudLabels();
               } else if (Contestants.timer == 55) {
                  resetAnimation();
               } else {
                  drawFrameBox(160, 43, 80, 3, 8355711);
                  if (animFrame > 8 && animFrame < 75) {
                     drawWrappedText(pendingMessage, 50, 165, 13, 1, 0, 0, -1);
                     drawPrompt(5, 148, 0);
                  }
               }
               break;
            case 101:
            case 102:
               if (Contestants.state == 101) {
                  updateSpawnTimer();
                  advanceFrame();
                  drawCells(500 - cameraX, 160 - cameraY);
                  drawLayer(104, true);
                  graphics.setClip(0, 24, 320, 192);
                  updateParticles();
               }

               drawOutro(Contestants.state - 101);
               break;
            case 103:
               updateSpawnTimer();
               advanceFrame();
               drawCells(500 - cameraX, 160 - cameraY);
               graphics.setClip(0, 0, 320, 240);
               updateParticles();
               drawLayer(104, true);
               drawFrameBox(159, 50, 55, 3, 8355711);
               if (animFrame > 8 && animFrame < 50) {
                  if (animFrame < 30) {
                     graphics.setClip(0, 161, 320, 48);
                     graphics.setColor(8355711);
                     graphics.fillRect(0, 161, 320, 48);
                     cursorX2 = 173;

                     drawWrappedText(pendingMessage, 50, 165, 15, 1, 0, 0, -1);
                  } else {
                     graphics.setClip(0, 161, 320, 48);
                     drawTeamSlot(selectedIndex2, 50, 165);
                     drawText(graphics, statusText, 73, 166, 1, 0, 0);
                  }
                  drawPrompt(5, 154, 0);
               }
               // The outro holds until timer reaches 60 or the keys in the mask are held. It then
               // hands over to state 1, subState 2.
               if (Contestants.timer < 60 && !isKeyHeld2(8448)) {
                  break;
               }

               setState(2);
               setScreen(51);
               resetAnimation();
               Contestants.state = 1;
               Contestants.subState = 2;
               // This returns before the full-screen clip reset at the end of this method.
               return;
            default:
               redrawNeeded = true;
         }

         if (redrawNeeded) {
            if (lastEvent != 99) {
               if ((RandomSource.markerState == 1 || RandomSource.markerState == 10) && !RandomSource.hidden) {
                  projectScreen(RandomSource.targetX, RandomSource.targetY, 0);
                  RandomSource.marker.posX = cursorX;
                  RandomSource.marker.posY = selectedIndex;
                  RandomSource.marker.setAnim(10, true);
                  RandomSource.marker.draw(graphics, cameraX, cameraY);
               }

               graphics.drawImage(arrowImage, 208, 2, 0);
               drawBottomPanel();
               drawHelper();
            } else {
               drawBottomPanel();
            }
         } else if (Contestants.state == 8 && Contestants.subState > 1) {
            graphics.setClip(0, 0, 320, 240);
            if (lastEvent != 99) {
               graphics.drawImage(arrowImage, 208, 2, 0);
            }

            drawBottomPanel();
         } else if ((Contestants.state == 7
                 || Contestants.state == 3
                 || Contestants.state == 6
                 || Contestants.state == 5
                 || Contestants.state == 4)
                 && Contestants.subState > 3) {
            graphics.setClip(0, 0, 320, 240);
            graphics.drawImage(arrowImage, 208, 2, 0);
            drawBottomPanel();
         }

         graphics.setClip(0, 0, 320, 240);
      }
   }

   private static void drawProgressBar() {
      int peakWidth = 0;
      // The meter shows while charging in mode 5 from charge 3, in modes 2 and 3, during actions 3
      // and 4, or until tickCount reaches hudUntil.
      if (PlayerSprite.mode == 5 && PlayerSprite.charge >= 3
              || PlayerSprite.mode == 2
              || PlayerSprite.mode == 3
              || PlayerSprite.current != null
              && (PlayerSprite.current.action == 3 || PlayerSprite.current.action == 4)
              || tickCount < PlayerSprite.hudUntil) {
         if (PlayerSprite.current != null
                 && (PlayerSprite.current.action == 3 || PlayerSprite.current.action == 4)) {
            // During actions 3 and 4 the meter is hidden once the player passes 48128 in the
            // facing direction: x >= 48128 unflipped, x <= -48128 flipped.
            if (!PlayerSprite.current.body.flipped) {
               if (PlayerSprite.current.worldX >= 48128) {
                  return;
               }
            } else if (PlayerSprite.current.worldX <= -48128) {
               return;
            }
         }

         if (PlayerSprite.peakCharge != 0) {
            // The width maps charge 0..12 onto 68 pixels, so charge 6 gives 34. Only the peak
            // width is capped at 68 for the clip.
            peakWidth = 68 * PlayerSprite.peakCharge / (PlayerSprite.mode == 2 ? 12 : 12);
            graphics.setClip(hudLeft + 1 + cardsPerHand, barTop + 1, peakWidth < 68 ? peakWidth : 68, 9);
            graphics.drawImage(backgroundImage3, hudLeft + 1 + cardsPerHand, barTop - 30, 0);
         }

         int chargeWidth = 68 * PlayerSprite.charge / (PlayerSprite.mode == 2 ? 12 : 12);

         // The live charge is drawn after the peak, so it lies on top where the two overlap.
         graphics.setClip(hudLeft + 1 + cardsPerHand, barTop + 1, chargeWidth, 9);
         graphics.drawImage(backgroundImage3, hudLeft + 1 + cardsPerHand, barTop + 1 - 40, 0);

         // grey out the part of the meter beyond the larger fill
         int filledWidth = peakWidth > chargeWidth ? peakWidth : chargeWidth;
         // The grey remainder starts right of the wider fill and spans 70 minus that width. A fill
         // of 68 leaves 2 pixels.
         graphics.setClip(hudLeft + 1 + filledWidth + cardsPerHand, barTop + 1, 70 - filledWidth, 9);
         graphics.setColor(8355711);
         graphics.fillRect(hudLeft + 1 + filledWidth + cardsPerHand, barTop + 1, 70 - filledWidth, 9);
         // The frame comes after the fills and grey so it covers their edges.
         graphics.setClip(hudLeft + cardsPerHand, barTop, 69, 11);
         graphics.drawImage(backgroundImage3, hudLeft - 1 + cardsPerHand, barTop - 1, 0);
         graphics.setClip(hudLeft + 71 + cardsPerHand, barTop + 1, 24, 9);
         graphics.drawImage(backgroundImage3, hudLeft + 71 - 87 + cardsPerHand - 3, barTop + 1 - 31, 0);
         graphics.setClip(hudLeft + cardsPerHand, barTop, 70, 13);
         graphics.setColor(16777215);
         graphics.drawRect(hudLeft + cardsPerHand, barTop, 68, 10);
         // The clip returns to the full 320x240 screen so later drawing is not cut to the meter.
         graphics.setClip(0, 0, 320, 240);
      }
   }

   public static final void drawScoreBoard() {
      barGraphics.setClip(0, 0, 110, 15);
      barGraphics.setColor(16751166);
      barGraphics.fillRect(0, 0, 65, 15);
      barGraphics.setColor(16777215);
      barGraphics.drawRect(0, 0, 109, 14);
      barGraphics.setColor(15425025);
      barGraphics.drawRect(1, 1, 107, 12);
      if (arrowImage2 != null) {
         barGraphics.setClip(3, 4, 8, 7);
         barGraphics.drawImage(arrowImage2, 3, 4, 0);
         barGraphics.setClip(52, 4, 8, 7);
         // The 14-pixel-high image is drawn at y -3, so its lower icon (rows 7..13) lands in the
         // clip at y 4..10. That puts the second small icon at x 52.
         barGraphics.drawImage(arrowImage2, 52, -3, 0);
      }

      // The team names are placed at x 32 inside the 65-pixel coloured part. The clock area covers
      // x 63..108.
      drawText(barGraphics, new StringBuffer().append(Contestants.teamA.name).append("-").append(Contestants.teamB.name).toString(), 32, 3, 1, 1, 2);
      drawClock();
   }

   public static final void drawClock() {
      barGraphics.setClip(63, 1, 46, 13);
      barGraphics.setColor(6381153);
      barGraphics.fillRect(63, 1, 46, 13);
      // When blinking in state 0, the digits are hidden on frames where frameCount % 10 is below
      // 5, giving five frames off and five on. In other states they always show.
      if (!blinking || frameCount % 10 >= 5 || Contestants.state != 0) {
         StringBuffer buffer = new StringBuffer();
         // Both fields are zero-padded to two digits, so 5 minutes 7 seconds reads 05:07. Values
         // of 100 or more are written in full.
         if (minutes < 10) {
            buffer.append('0');
         }

         buffer.append(minutes);
         buffer.append(':');
         if (seconds < 10) {
            buffer.append('0');
         }

         buffer.append(seconds);
         drawText(barGraphics, buffer.toString(), 87, 3, 1, 1, 0);
      }
   }

   private static void drawBanner() {
      if (Contestants.timer < 35) {
         if (Contestants.timer < 5) {
            // The banner slides in from barLength2 by panelWidth per tick. With 310 and 41, timer
            // 4 puts its centre at 146.
            timerPosX = barLength2 - Contestants.timer * panelWidth;
         } else if (Contestants.timer < 15) {
            // It rests at panelHeight (160) for timers 5..14.
            timerPosX = panelHeight;
         } else if (Contestants.timer < 21) {
            // It then slides left again, so timer 20 gives 160 - 5*41 = -45. From timer 21 to 34
            // the last position is kept.
            timerPosX = panelHeight - (Contestants.timer - 15) * panelWidth;
         }

         // blink while the banner rests in the middle
         if (Contestants.timer <= 5 || Contestants.timer >= 15 || Contestants.timer % 4 >= 2) {
            // Both the clip and the image are centred on timerPosX, with half of barWidthPx to
            // each side.
            graphics.setClip(timerPosX - (barWidthPx >> 1), rowHeight, barWidthPx, barHeight);
            graphics.drawImage(iconImage2, timerPosX - (barWidthPx >> 1), rowHeight, 0);
         }
      } else {
         drawHudLabels();
      }
   }

   private static void drawBottomPanel() {
      if (gameMode2 != 3 && gameMode2 != 6) {
         PlayerSprite player;
         if ((player = PlayerSprite.current) != null) {
            // Crossing 107 starts a 300-tick flash. The meter keeps its value until the flash
            // ends, then it is cleared to 0.
            if (!flashing && player.body.meter > 107) {
               flashing = true;
               flashUntil = tickCount + 300;
            }

            if (flashing) {
               if (tickCount < flashUntil) {
                  graphics.setClip(7 + cardsPerHand, 207, 66, 10);
                  // The fill alternates colours every tick.
                  if (tickCount % 2 == 0) {
                     graphics.setColor(16777215);
                  } else {
                     graphics.setColor(75421);
                  }
                  graphics.fillRect(7 + cardsPerHand, 207, 66, 10);
               } else {
                  flashing = false;
                  player.body.meter = 0;
               }
            } else {
               // The meter spans 0..110 over 66 pixels, so meter 55 fills 33 and the remaining 33
               // are greyed.
               barFillWidth = player.body.meter * 66 / 110;
               graphics.setClip(7 + cardsPerHand, 207, 66, 10);
               graphics.drawImage(backgroundImage3, 7 + cardsPerHand, 176, 0);
               graphics.setColor(8355711);
               graphics.fillRect(7 + barFillWidth + cardsPerHand, 207, 66 - barFillWidth, 10);
            }
         }

         // The panel frame is drawn after the meter so its border lies on top.
         graphics.setClip(5 + cardsPerHand, 205, 109, 31);
         graphics.drawImage(backgroundImage3, 5 + cardsPerHand, 205, 0);
         graphics.setClip(0, 0, 320, 240);
         // barBuffer holds the text written by drawPopupText. It is drawn with the full-screen
         // clip.
         graphics.drawImage(barBuffer, 19 + cardsPerHand, 222, 0);
      }
   }

   private static void drawHelper() {
      if (helperEnabled && showHelper) {
         // The helper follows the camera: horizontal screen centre, 36 pixels below the view's
         // top. It stops being drawn once done.
         RandomSource.helper.posX = cameraX + 160;
         RandomSource.helper.posY = 36 + cameraY;
         RandomSource.helper.update();
         RandomSource.helper.draw(graphics, cameraX, cameraY);
         if (((RandomSource) RandomSource.helper).done) {
            showHelper = false;
         }
      }
   }

   public static final void drawPopupText(String text) {
      // The whole 85x9 buffer is blanked first so earlier text never shows through. The new text
      // is placed at x 42, the buffer's middle.
      barBufferGraphics.setClip(0, 0, 85, 9);
      barBufferGraphics.setColor(0);
      barBufferGraphics.fillRect(0, 0, 85, 9);
      drawText(barBufferGraphics, text, 42, 0, 1, 1, 0);
   }

   private static void drawTeamIcon(Graphics g, int index, int x, int y) {
      g.setClip(x, y, 13, 10);
      // The strip's first 10-pixel row is never shown. Index 0 shifts the image up 10, so the
      // 13x10 clip shows strip rows 10..19, and index 2 shows rows 30..39.
      g.drawImage(iconImage, x, y - (index + 1) * 10, 0);
   }

   private static void drawIconShadow(Graphics g, int index, int x, int y, int color) {
      // This draws only a shadow line under the 13x10 icon and a 2-pixel band along its right
      // side.
      g.setClip(x, y, 15, 11);
      g.setColor(color);
      g.drawLine(x + 1, y + 10, x + 13, y + 10);
      g.fillRect(x + 13, y + 1, 2, 10);
   }

   private static void drawIconBorder(Graphics g, int index, int x, int y) {
      g.setClip(x - 1, y - 1, 15, 12);
      g.setColor(0);
      g.drawRect(x - 1, y - 1, 14, 11);
   }

   private static void drawSmallTeamIcon(Graphics g, int index, int x, int y) {
      g.setClip(x, y, 8, 7);
      // This uses the same layout as the large icons at 8x7. Index 0 shows strip rows 7..13, so
      // the first row of the strip is skipped.
      g.drawImage(frameImage2, x, y - (index + 1) * 7, 0);
   }

   private static void drawTeamSlot(int slot, int x, int y) {
      graphics.setClip(x, y, 13, 10);
      // There is no +1 here because fontImage holds exactly two icons. Slot 0 shows its rows 0..9
      // and slot 1 shows rows 10..19; any other slot shows nothing from the image.
      graphics.drawImage(fontImage, x, y - slot * 10, 0);
   }

   private static void buildImages() {
      // Mode 2 keeps whatever images were built earlier, which may still be null. drawScoreBoard
      // checks arrowImage2 for this case.
      if (gameMode2 == 2) {
         return;
      }

      // A new image is allocated on every call. overlayGraphics is left pointing at the last image
      // built.
      fontImage = Image.createImage(13, 20);
      overlayGraphics = fontImage.getGraphics();
      if (gameType == 0) {
         drawTeamIcon(overlayGraphics, indexes[0], 0, 0);
         drawTeamIcon(overlayGraphics, indexes[1], 0, 10);
      } else {
         // When gameType is not 0, both indexes are mapped through board2 before picking a strip
         // row. board2 has 32 entries, so the indexes must stay within 0..31.
         drawTeamIcon(overlayGraphics, board2[indexes[0]], 0, 0);
         drawTeamIcon(overlayGraphics, board2[indexes[1]], 0, 10);
      }

      arrowImage2 = Image.createImage(8, 14);
      overlayGraphics = arrowImage2.getGraphics();
      if (gameType == 0) {
         drawSmallTeamIcon(overlayGraphics, indexes[0], 0, 0);
         drawSmallTeamIcon(overlayGraphics, indexes[1], 0, 7);
      } else {
         drawSmallTeamIcon(overlayGraphics, board2[indexes[0]], 0, 0);
         drawSmallTeamIcon(overlayGraphics, board2[indexes[1]], 0, 7);
      }
   }

   // draws two mirrored pointer frames, side by side when orientation is 1, else above and below
   private static void drawMarkerPair(int x, int y, int gap, int orientation) {
      // Both frames are drawn 5 pixels below y, using animation 13 + orientation.
      y += 5;
      RandomSource.pointer.setAnim(13 + orientation, false);
      RandomSource.pointer.update();
      if (orientation == 1) {
         RandomSource.pointer.spriteData.drawFrame(graphics, x - gap, y, true, false, RandomSource.pointer.frame, 0);
         RandomSource.pointer.spriteData.drawFrame(graphics, x + gap, y, false, false, RandomSource.pointer.frame, 0);
      } else {
         RandomSource.pointer.spriteData.drawFrame(graphics, x, y - gap, false, false, RandomSource.pointer.frame, 0);
         RandomSource.pointer.spriteData.drawFrame(graphics, x, y + gap, false, true, RandomSource.pointer.frame, 0);
      }
   }
}
