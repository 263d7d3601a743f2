package tcss342.winter.sudoku;

import java.awt.*;
import java.awt.event.*;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import javax.swing.*;
import javax.swing.text.*;

/**
 * The main Sudoku window, with the SudokuMenu as its menu bar. Its 81 cells, numbered row by
 * row, are a graph's vertices, each adjacent to the 20 cells in its row, column and 3x3 box.
 */
public class SudokuGUI extends JFrame
{
   /**
    * Cells are numbered row by row: index i is row i / 9, column i % 9.
    */
   private JTextField[] cells = new JTextField[81];
   /**
    * A 0 means the cell is not a clue. Non-zero cells are bold and, outside a custom puzzle,
    * cannot be edited.
    */
   private int[] clues = new int[81];
   private boolean custom;
   /**
    * True only while set() writes a cell, so changed() does not take the program's own digits as
    * custom clues.
    */
   private boolean setting;
   private boolean hints;
   private boolean adjacent;
   /**
    * -1 means no cell has the focus, so no cell is highlighted.
    */
   private int focus = -1;
   private Random random = new Random();
   private JFileChooser chooser = new JFileChooser();

   /**
    * Builds and shows the window on an empty board.
    */
   public SudokuGUI()
   {
      super("Sudoku");
      setJMenuBar(new SudokuMenu(this));
      JPanel board = new JPanel(new GridLayout(9, 9));
      board.setPreferredSize(new Dimension(450, 450));
      for (int i = 0; i < 81; i++)
      {
         final int index = i;
         cells[i] = new JTextField();
         cells[i].setHorizontalAlignment(JTextField.CENTER);
         // Thick lines mark the 3x3 boxes.
         cells[i].setBorder(BorderFactory.createMatteBorder(i / 9 % 3 == 0 ? 3 : 1,
            i % 3 == 0 ? 3 : 1, i / 9 == 8 ? 3 : 0, i % 9 == 8 ? 3 : 0, Color.BLACK));
         ((AbstractDocument) cells[i].getDocument()).setDocumentFilter(new DocumentFilter()
            {
               public void replace(FilterBypass fb, int offset, int length, String text,
                  AttributeSet attrs) throws BadLocationException
               {
                  // A cell holds one digit 1-9; a new digit takes the old one's place.
                  if (text.matches("[1-9]?"))
                  {
                     // The whole text is replaced whatever the offset, so a cell never holds two
                     // digits. The empty match lets setText("") clear it.
                     fb.replace(0, fb.getDocument().getLength(), text, attrs);
                     changed(index);
                  }
               }

               public void remove(FilterBypass fb, int offset, int length)
                  throws BadLocationException
               {
                  fb.remove(offset, length);
                  changed(index);
               }
            });
         cells[i].addFocusListener(new FocusAdapter()
            {
               public void focusGained(FocusEvent e)
               {
                  focus = index;
                  paintCells();
               }
            });
         board.add(cells[i]);
      }
      add(board);
      paintCells();
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      setVisible(true);
   }

   /**
    * Starts a new random puzzle of level 1 (Easy), 2 (Medium) or 3 (Hard).
    */
   public void newGame(int level)
   {
      load(generate(level, random));
   }

   /**
    * Empties the board for a puzzle of the user's own: the digits typed are its clues.
    */
   public void newCustom()
   {
      reset();
      custom = true;
   }

   /**
    * Loads pre generated puzzle number 1-1000, or for 0 a board saved in a file.
    */
   public void loadGame(int number)
   {
      if (number == 0)
      {
         if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
         {
            String text = "";
            try
            {
               // Lines are joined with commas so the pattern below can check that the file holds
               // nine lines of nine digits.
               text = String.join(",", Files.readAllLines(chooser.getSelectedFile().toPath()));
            }
            catch (IOException e)
            {
               // Reported below, as any file that is not a board.
            }
            // Nine lines are a puzzle. Eighteen lines, the clues then the board, are a saved game.
            if (text.matches("[0-9]{9}(,[0-9]{9}){8}((,[0-9]{9}){9})?"))
            {
               load(text);
            }
            else
            {
               message("Error: " + chooser.getSelectedFile() + " is not a saved board.");
            }
         }
      }
      else if (number < 1 || number > 1000)
      {
         message("There is no puzzle " + number + ": choose 1-1000.");
      }
      else
      {
         // Seeding with the number makes each number give the same puzzle every time: 1-400 Easy,
         // 401-700 Medium, 701-1000 Hard.
         load(generate(number <= 400 ? 1 : number <= 700 ? 2 : 3, new Random(number)));
      }
   }

   /**
    * Saves the clues' grid to a file the user picks, and for a game (true) the board's grid.
    */
   public void save(boolean game)
   {
      if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
      {
         try
         {
            // Clues and board are nine lines each, so a game file has eighteen lines, which load()
            // splits back into its first and last 81 digits.
            Files.writeString(chooser.getSelectedFile().toPath(),
               text(clues) + (game ? text(board()) : ""));
         }
         catch (IOException e)
         {
            message("Error: " + e);
         }
      }
   }

   /**
    * Removes every digit that is not a clue.
    */
   public void clear()
   {
      for (int i = 0; i < 81; i++)
      {
         if (clues[i] == 0)
         {
            set(i, 0);
         }
      }
   }

   /**
    * Empties the whole board, clues included.
    */
   public void reset()
   {
      // The clues are zeroed first, so clear() empties every cell.
      clues = new int[81];
      clear();
   }

   /**
    * Turns on or off the red marking of digits that clash with an adjacent vertex.
    */
   public void hint(boolean on)
   {
      hints = on;
      paintCells();
   }

   /**
    * Turns on or off the highlighting of the cells adjacent to the focused cell.
    */
   public void adjacent(boolean on)
   {
      adjacent = on;
      paintCells();
   }

   /**
    * Takes the keyboard focus off every cell, and with it the adjacent highlighting.
    */
   public void unFocusAll()
   {
      // Runs after the closing menu gives its cell the focus back.
      SwingUtilities.invokeLater(new Runnable()
         {
            public void run()
            {
               KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
               focus = -1;
               paintCells();
            }
         });
   }

   /**
    * Set intersection: over and over, each empty cell with one possible value gets it, with a
    * wait of delay ms after each.
    */
   public void solveSet(int delay)
   {
      int[] b = board();
      boolean placed = true;
      while (placed)
      {
         placed = false;
         for (int i = 0; i < 81; i++)
         {
            // A pass repeats until it places nothing, since each placement can leave other cells
            // with one value.
            List<Integer> values = possible(b, i);
            if (b[i] == 0 && values.size() == 1)
            {
               b[i] = values.get(0);
               set(i, b[i]);
               pause(delay);
               placed = true;
            }
         }
      }
      if (faults(b)[0] > 0)
      {
         message(faults(b)[0] + " cells are still empty: none has one possible value.");
      }
   }

   /**
    * Fills every empty cell by backtracking through their possible values in random order.
    */
   public void solveBrute()
   {
      int[] b = board();
      // Clashing cells are rejected first, because brute() only checks the values it places
      // itself, not those already on the board.
      if (faults(b)[1] > 0 || !brute(b, random))
      {
         message("This board has no solution.");
         return;
      }
      for (int i = 0; i < 81; i++)
      {
         set(i, b[i]);
      }
   }

   /**
    * A depth-first search kept on a stack of placements, each push and pop shown on the board,
    * with a wait of delay ms after each, or for -1 until the user presses OK.
    */
   public void solveStack(int delay)
   {
      int[] b = board();
      if (faults(b)[1] > 0)
      {
         message("This board has no solution.");
         return;
      }
      Stack<int[]> stack = new Stack<>();
      int index = next(b);
      int value = 1;
      while (index >= 0)
      {
         // This takes the smallest value at or above value that no adjacent cell holds.
         while (value <= 9 && !free(b, index, value))
         {
            value++;
         }
         int[] step;
         if (value <= 9)
         {
            step = stack.push(new int[] {index, value});
            b[index] = value;
            index = next(b);
            value = 1;
         }
         else if (stack.isEmpty())
         {
            message("This board has no solution.");
            return;
         }
         else
         {
            // A dead end: pop, and try that cell's next value.
            step = stack.pop();
            b[step[0]] = 0;
            index = step[0];
            value = step[1] + 1;
         }
         set(step[0], b[step[0]]);
         if (!pause(delay))
         {
            // On Cancel the partial board is left showing.
            return;
         }
      }
   }

   /**
    * Says whether the puzzle is solved, or how many cells are empty and how many clash.
    */
   public void verifySudoku()
   {
      int[] faults = faults(board());
      message(faults[0] + faults[1] == 0 ? "The puzzle is solved." : "The puzzle is not solved: "
         + faults[0] + " cells are empty and " + faults[1] + " cells clash.");
   }

   /**
    * Shows how to play.
    */
   public void help()
   {
      message("Click a cell and type a digit 1-9; Backspace empties it. Bold digits are clues.\n"
         + "File: new, open and save games. Game: clear, hint, solve and check the board.");
   }

   /**
    * Shows the program's name and what it is.
    */
   public void about()
   {
      message("Sudoku\nA Sudoku game and solver.");
   }

   /**
    * Shows a message over the window.
    */
   private void message(String text)
   {
      JOptionPane.showMessageDialog(this, text);
   }

   /**
    * Waits delay ms after a solver's step, or for -1 asks the user; false means Cancel.
    */
   private boolean pause(int delay)
   {
      if (delay < 0)
      {
         return JOptionPane.showConfirmDialog(this, "Next step?", "Stack",
            JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION;
      }
      // The long factor keeps the product from overflowing an int. For example, 3000 ms gives
      // 3,000,000,000 ns.
      LockSupport.parkNanos(delay * 1000000L);
      return true;
   }

   /**
    * Shows a board: the first 81 digits of the text are the clues, and the last 81, where there
    * are more, fill in the other cells.
    */
   private void load(String text)
   {
      // Commas and newlines are dropped. Callers pass exactly 81 or 162 digits.
      String digits = text.replaceAll("[^0-9]", "");
      // custom is turned off before any cell is set, and each clue is stored before its cell is
      // shown, so the repaint makes clues bold and locked.
      custom = false;
      for (int i = 0; i < 81; i++)
      {
         // With 81 digits, the second index is the same digit, a 0 for every non-clue cell, so
         // those cells come out empty.
         clues[i] = digits.charAt(i) - '0';
         set(i, clues[i] != 0 ? clues[i] : digits.charAt(digits.length() - 81 + i) - '0');
      }
   }

   /**
    * Shows a value in a cell, 0 for none, on the event thread.
    */
   private void set(final int index, final int value)
   {
      Runnable setter = new Runnable()
         {
            public void run()
            {
               setting = true;
               cells[index].setText(value == 0 ? "" : "" + value);
               setting = false;
            }
         };
      try
      {
         // invokeAndWait throws if it is called on the event thread, so the setter runs directly
         // there.
         if (SwingUtilities.isEventDispatchThread())
         {
            setter.run();
         }
         else
         {
            SwingUtilities.invokeAndWait(setter);
         }
      }
      catch (Exception e)
      {
         // An interrupted or failed invokeAndWait is rethrown unchecked.
         throw new IllegalStateException(e);
      }
   }

   /**
    * Updates a custom puzzle's clues, the digits typed, and the cells' look after a change.
    */
   private void changed(int index)
   {
      if (custom && !setting)
      {
         // This runs after the filter's edit, so board() already has the new digit. In a custom
         // puzzle every typed digit becomes a clue.
         clues[index] = board()[index];
      }
      paintCells();
   }

   /**
    * Gives each cell its look: clues bold, hinted clashes red, adjacent cells highlighted.
    */
   private void paintCells()
   {
      int[] b = board();
      for (int i = 0; i < 81; i++)
      {
         // In a custom puzzle clue cells stay editable, so typed clues can be changed.
         cells[i].setEditable(custom || clues[i] == 0);
         cells[i].setFont(new Font(Font.SANS_SERIF, clues[i] == 0 ? Font.PLAIN : Font.BOLD, 24));
         // Red marks a digit that an adjacent cell also holds. Blue marks a user's digit and black
         // marks a clue.
         cells[i].setForeground(hints && b[i] != 0 && !free(b, i, b[i]) ? Color.RED
            : clues[i] == 0 ? Color.BLUE : Color.BLACK);
         cells[i].setBackground(adjacent && focus >= 0 && isAdjacent(focus, i) ? Color.YELLOW
            : Color.WHITE);
      }
   }

   /**
    * @return The board's values, 0 for an empty cell.
    */
   private int[] board()
   {
      int[] b = new int[81];
      for (int i = 0; i < 81; i++)
      {
         // The filter admits only one digit 1-9, so the text is empty or parses.
         b[i] = cells[i].getText().isEmpty() ? 0 : Integer.parseInt(cells[i].getText());
      }
      return b;
   }

   /**
    * @return A grid as text: nine lines of nine digits, 0 for an empty cell.
    */
   private static String text(int[] b)
   {
      String text = "";
      for (int i = 0; i < 81; i++)
      {
         // For example, a row holding only a 5 in its first cell is written "500000000\n".
         text += b[i] + (i % 9 == 8 ? "\n" : "");
      }
      return text;
   }

   /**
    * Makes a puzzle: a complete random grid with cells emptied, fewer left the harder the level.
    */
   private static String generate(int level, Random random)
   {
      int[] b = new int[81];
      // An empty board always has a solution, so b comes back full.
      brute(b, random);
      List<Integer> order = new ArrayList<>();
      for (int i = 0; i < 81; i++)
      {
         order.add(i);
      }
      Collections.shuffle(order, random);
      // Easy keeps at least 45 clues, Medium 36 and Hard 27.
      for (int i = 0, removed = 0; i < 81 && removed < 27 + 9 * level; i++)
      {
         int value = b[order.get(i)];
         b[order.get(i)] = 0;
         // Easy only empties cells left with one possible value, so that Set solves it.
         if (level == 1 && possible(b, order.get(i)).size() > 1)
         {
            b[order.get(i)] = value;
         }
         else
         {
            removed++;
         }
      }
      return text(b);
   }

   /**
    * Fills the empty cells by backtracking through their possible values in random order.
    * Where there is no solution it returns false and leaves the board as it was.
    */
   private static boolean brute(int[] b, Random random)
   {
      int index = next(b);
      if (index < 0)
      {
         return true;
      }
      // An empty list skips the loop and returns false at once.
      List<Integer> values = possible(b, index);
      Collections.shuffle(values, random);
      for (int value : values)
      {
         b[index] = value;
         if (brute(b, random))
         {
            return true;
         }
      }
      // On failure the cell is emptied again, so every failed call leaves b as it found it.
      b[index] = 0;
      return false;
   }

   /**
    * @return The empty cell with the fewest possible values, or -1 when the board is full.
    */
   private static int next(int[] b)
   {
      int next = -1;
      for (int i = 0; i < 81; i++)
      {
         // The strict < makes ties go to the lowest index. A cell with no possible value is chosen
         // first, so a dead end shows at once.
         if (b[i] == 0 && (next < 0 || possible(b, i).size() < possible(b, next).size()))
         {
            next = i;
         }
      }
      return next;
   }

   /**
    * @return The values 1-9 less the values of the cell's adjacent vertices.
    */
   private static List<Integer> possible(int[] b, int index)
   {
      List<Integer> values = new ArrayList<>();
      for (int value = 1; value <= 9; value++)
      {
         if (free(b, index, value))
         {
            values.add(value);
         }
      }
      return values;
   }

   /**
    * @return Whether no adjacent vertex of the cell holds the value.
    */
   private static boolean free(int[] b, int index, int value)
   {
      for (int i = 0; i < 81; i++)
      {
         // isAdjacent excludes the cell itself, so a filled cell's own value never counts against
         // it.
         if (b[i] == value && isAdjacent(index, i))
         {
            return false;
         }
      }
      return true;
   }

   /**
    * @return The number of empty cells, and of cells that share their value with an adjacent one.
    */
   private static int[] faults(int[] b)
   {
      int[] faults = new int[2];
      for (int i = 0; i < 81; i++)
      {
         faults[0] += b[i] == 0 ? 1 : 0;
         // A clash counts both cells. Two 5s in one row add 2.
         faults[1] += b[i] != 0 && !free(b, i, b[i]) ? 1 : 0;
      }
      return faults;
   }

   /**
    * @return Whether two cells share a row, a column or a 3x3 box.
    */
   private static boolean isAdjacent(int a, int b)
   {
      // a / 27 is the band of three rows and a % 9 / 3 the stack of three columns. For example, 0
      // and 20 share band 0 and stack 0. && binds before ||, so the box test is one term.
      return a != b && (a / 9 == b / 9 || a % 9 == b % 9 || a / 27 == b / 27 && a % 9 / 3 == b % 9 / 3);
   }
}
