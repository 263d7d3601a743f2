/*
 * Drives the Sudoku window through its menu items as a user would and checks the cells afterwards.
 * A Swing timer runs on the event thread and answers any open dialog from the shared steps array,
 * moving the volatile next counter forward. Meanwhile click waits on the test thread until every
 * step is used. The board is read straight from the cell fields as an 81-character string, with
 * '0' for an empty cell.
 */
package tcss342.winter.sudoku;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.io.File;
import java.nio.file.Files;

import javax.swing.*;

import org.junit.*;
import org.junit.rules.Timeout;

/**
 * Tests each menu job on the window that SudokuMain opens, answering dialogs as a user would.
 */
public class SudokuGUITest
{
   /**
    * Keeps a dialog that no step answers from hanging the run: the test fails after a minute.
    */
   @Rule
   public Timeout timeout = Timeout.seconds(60);
   private SudokuGUI gui;
   /**
    * Both are volatile because the timer writes them on the event thread while click reads them on
    * the test thread.
    */
   private volatile String said;
   private volatile int next;
   /**
    * Pairs of entries: the text to type (or null), then the label of the button to press.
    */
   private String[] steps = {};
   /**
    * A dialog is answered only on the second tick it is showing, which gives it a tick to lay
    * itself out.
    */
   private Window seen;
   // Answers a dialog open for a tick with the next steps: a text, or null, and a button.
   private Timer answers = new Timer(100, new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            for (Window window : Window.getWindows())
            {
               // Once the steps run out, further dialogs are left open.
               if (window instanceof JDialog && window.isShowing() && next < steps.length)
               {
                  if (window == seen)
                  {
                     press(window, steps[next], steps[next + 1]);
                     // Moves to the next pair only once the dialog has closed; if the button was
                     // not found yet, the same pair is tried again on the next tick.
                     next += window.isShowing() ? 0 : 2;
                  }
                  seen = window;
               }
            }
         }
      });

   @Before
   public void start()
   {
      SudokuMain.main(null);
      Frame[] frames = Frame.getFrames();
      // Takes the last of the frames as the window just opened.
      gui = (SudokuGUI) frames[frames.length - 1];
      answers.start();
   }

   @After
   public void stop()
   {
      // Stopping the timer first keeps it from answering dialogs after the window is gone.
      answers.stop();
      gui.dispose();
   }

   @Test
   public void startsOnEmptyBoardAndExitCloses() throws Exception
   {
      assertEquals("0".repeat(81), board());
      click("Exit");
      assertFalse(gui.isDisplayable());
   }

   @Test
   public void newGameLeavesFewerCluesTheHarderTheLevel() throws Exception
   {
      // Starts at 82, so the first level's count, at most 81, always passes.
      int last = 82;
      for (String level : new String[] {"Easy", "Medium", "Hard"})
      {
         click(level);
         assertTrue(clues() < last);
         last = clues();
      }
   }

   @Test
   public void cellTakesOneDigitAndCluesStay() throws Exception
   {
      click("Easy");
      String puzzle = board();
      int empty = puzzle.indexOf('0');
      // Dropping the 0s and 1s leaves a clue digit from 2 to 9, so typing '1' into it would
      // visibly change it if clues were editable.
      int clue = puzzle.indexOf(puzzle.replaceAll("[01]", "").charAt(0));
      type(empty, '7');
      type(empty, '8');
      type(empty, 'x');
      type(clue, '1');
      // The 8 replaced the 7, the x was refused and the clue stayed as it was.
      assertEquals(puzzle.substring(0, empty) + 8 + puzzle.substring(empty + 1), board());
      assertNotEquals(cell(clue).getFont(), cell(empty).getFont());
   }

   @Test
   public void customDigitsAreSavedAsClues() throws Exception
   {
      File file = File.createTempFile("puzzle", ".txt");
      click("Custom");
      type(0, '5');
      click("Random");
      click("Save Puzzle...", file.getPath(), "Save");
      // Only the typed 5 is saved; the digits that Random filled in are not clues.
      assertEquals("500000000\n" + "000000000\n".repeat(8), Files.readString(file.toPath()));
   }

   @Test
   public void preGeneratedPuzzleComesByNumberAndLevel() throws Exception
   {
      click("Pre Generated...", "5", "OK");
      String five = board();
      assertTrue(clues() >= 45);
      click("Pre Generated...", "701", "OK");
      // Number 701 is Hard, which empties 54 cells and leaves 81 - 54 = 27.
      assertEquals(27, clues());
      click("Pre Generated...", "5", "OK");
      // The same number gives the same board because the number seeds the generator.
      assertEquals(five, board());
      // Two dialogs: the number dialog gets 1001 and OK, then the error message gets OK.
      assertTrue(click("Pre Generated...", "1001", "OK", null, "OK").contains("1001"));
      assertEquals(five, board());
   }

   @Test
   public void savedGameOpensAgainAndClearAndResetEmpty() throws Exception
   {
      File file = File.createTempFile("game", ".txt");
      click("Easy");
      String puzzle = board();
      type(puzzle.indexOf('0'), '1');
      String game = board();
      click("Save Game...", file.getPath(), "Save");
      click("Reset All");
      assertEquals("0".repeat(81), board());
      click("Open...", file.getPath(), "Open");
      assertEquals(game, board());
      click("Clear Board");
      assertEquals(puzzle, board());
      Files.writeString(file.toPath(), "not a board");
      assertTrue(click("Open...", file.getPath(), "Open", null, "OK").contains("not a saved board"));
      assertEquals(puzzle, board());
   }

   @Test
   public void solversSolveAndSetSaysWhatIsLeft() throws Exception
   {
      // On an empty board no cell has a single possible value, so Set places nothing.
      assertTrue(click("Set", null, "OK").startsWith("81 cells are still empty"));
      for (String solver : new String[] {"Set", "Random", "Stack"})
      {
         // Set needs the Easy rule for puzzle 3, and Stack backtracks on 701.
         click("Pre Generated...", solver.equals("Set") ? "3" : "701", "OK");
         String puzzle = board();
         click(solver);
         // Waits until the solver has filled every cell.
         while (board().contains("0"))
         {
            Thread.sleep(10);
         }
         // Each 0 becomes the regex '.', so the solved board must keep every clue in place.
         assertTrue(board().matches(puzzle.replace('0', '.')));
         assertEquals("The puzzle is solved.", click("Check Solution", null, "OK"));
      }
   }

   @Test
   public void stackPauseStepsOnOkAndStopsOnCancel() throws Exception
   {
      click("Easy");
      int clues = clues();
      // OK, OK, then Cancel: three steps are shown and then the search stops.
      click("Stack - Pause", null, "OK", null, "OK", null, "Cancel");
      // Gives the last step time to reach the board.
      Thread.sleep(200);
      assertEquals(clues + 3, clues());
   }

   @Test
   public void noSolutionIsSaidAndCheckSolutionCountsFaults() throws Exception
   {
      clash();
      String board = board();
      assertTrue(click("Random", null, "OK").contains("no solution"));
      assertTrue(click("Stack", null, "OK").contains("no solution"));
      assertEquals(board, board());
      // The two 5s in row 0 clash with each other, and the other 79 cells are empty.
      assertEquals("The puzzle is not solved: 79 cells are empty and 2 cells clash.",
         click("Check Solution", null, "OK"));
   }

   @Test
   public void hintsShowClashesInRed() throws Exception
   {
      clash();
      // Cell 9 starts row 1 and shares no value with the 5s, so it must not turn red.
      type(9, '7');
      click("Provide Hints");
      assertEquals(Color.RED, cell(1).getForeground());
      assertNotEquals(Color.RED, cell(9).getForeground());
      click("Provide Hints");
      assertNotEquals(Color.RED, cell(1).getForeground());
   }

   @Test
   public void adjacentHighlightFollowsFocus() throws Exception
   {
      click("View Adjacent Vertices");
      focus(0);
      // Cell 20 is in row 2, column 2, inside cell 0's box.
      assertEquals(Color.YELLOW, cell(20).getBackground());
      focus(80);
      assertEquals(Color.YELLOW, cell(60).getBackground());
      // Cell 20 shares no row, column or box with cell 80.
      assertEquals(Color.WHITE, cell(20).getBackground());
      click("View Adjacent Vertices");
      assertEquals(Color.WHITE, cell(60).getBackground());
   }

   @Test
   public void helpAndAboutOpenTheirDialogs() throws Exception
   {
      assertTrue(click("Contents...", null, "OK").contains("type a digit"));
      assertTrue(click("About...", null, "OK").contains("Sudoku game and solver"));
   }

   /** Clicks a menu item as the menu does; waits until the steps answered its dialogs. */
   private String click(final String text, String... steps) throws Exception
   {
      this.steps = steps;
      next = 0;
      SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run()
            {
               // Returns null when no item has the text, and doClick then throws on the event
               // thread.
               item(gui.getJMenuBar(), text).doClick();
            }
         });
      // With no steps this returns at once, and said still holds the text from an earlier dialog.
      while (next < steps.length)
      {
         Thread.sleep(10);
      }
      return said;
   }

   private static JMenuItem item(MenuElement element, String text)
   {
      JMenuItem found = null;
      for (MenuElement child : element.getSubElements())
      {
         // Searches depth first and keeps the first match; once something is found it does not
         // recurse any further.
         found = found != null ? found : child instanceof JMenuItem
            && ((JMenuItem) child).getText().equals(text) ? (JMenuItem) child : item(child, text);
      }
      return found;
   }

   /** Types the text, if any, into the dialog's text field and presses its button. */
   private void press(Component component, String text, String button)
   {
      if (component instanceof JOptionPane)
      {
         // Concatenating with an empty string turns a non-String message into text as well.
         said = "" + ((JOptionPane) component).getMessage();
      }
      if (component instanceof JTextField && text != null)
      {
         ((JTextField) component).setText(text);
      }
      if (component instanceof JButton && button.equals(((JButton) component).getText()))
      {
         ((JButton) component).doClick();
      }
      // Walks the whole component tree, so the text field and the button can be nested at any
      // depth.
      for (Component child : ((Container) component).getComponents())
      {
         press(child, text, button);
      }
   }

   private void clash() throws Exception
   {
      click("Custom");
      type(0, '5');
      type(1, '5');
   }

   private void type(final int index, final char character) throws Exception
   {
      SwingUtilities.invokeAndWait(new Runnable()
         {
            public void run()
            {
               // The typed key goes straight to the field, through its document filter, without
               // moving the focus.
               cell(index).dispatchEvent(new KeyEvent(cell(index), KeyEvent.KEY_TYPED, 0, 0,
                  KeyEvent.VK_UNDEFINED, character));
            }
         });
   }

   private void focus(int index) throws Exception
   {
      cell(index).requestFocusInWindow();
      // Leaves time for the focus event to arrive and repaint the cells.
      Thread.sleep(300);
   }

   private JTextField cell(int index)
   {
      // The board panel is the window's first component, and its cells were added in index order.
      return (JTextField) ((JPanel) gui.getContentPane().getComponent(0)).getComponent(index);
   }

   private String board()
   {
      String board = "";
      for (int i = 0; i < 81; i++)
      {
         // An empty cell has no text, so the appended "0" supplies its character.
         board += (cell(i).getText() + "0").charAt(0);
      }
      return board;
   }

   private int clues()
   {
      // Counts every filled cell, whether or not it is a clue.
      return board().replace("0", "").length();
   }
}
