package tcss342.winter.sudoku;

/**
 * This is the main class for the Sudoku program. It only creates the
 * main window for the program.
 */
public class SudokuMain
{
   /**
    * Builds the main window; the program needs nothing from args.
    */
   public static void main(String[] args)
   {
      new SudokuGUI();
   }
}
