package tcss342.winter.sudoku;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * This class is the menu bar for the main Sudoku window. It extends JMenuBar
 * and will provide menu items for the window.
 */
public class SudokuMenu extends JMenuBar
{
   private SudokuGUI s;

   /**
    * This is the menu bar constructor. It only sets the pointer to the main
    * object, the GUI itself, and calls the method to create the menu bar.
    * 
    * @param sudokugui The main Sudoku GUI window.
    */
   public SudokuMenu(SudokuGUI sudokugui)
   {
      // The GUI reference must be set before createMenuBar, since every listener built there calls
      // back through it.
      s = sudokugui;
      createMenuBar();
   }

   /**
    * This method will create and ad all the menuItems and sub menuItems.
    * Sub classes are required for some of the multi threaded processes and
    * a method is used to get the number for a pre generated game.
    * 
    */
   public void createMenuBar()
   {
      JMenu menu = new JMenu("File");
      menu.setMnemonic(KeyEvent.VK_F);
      add(menu);

      JMenu submenu = new JMenu("New Game");
      submenu.setMnemonic(KeyEvent.VK_N);

      JMenuItem menuItem = new JMenuItem("Easy", KeyEvent.VK_E);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Difficulty levels are 1 for Easy, 2 for Medium and 3 for Hard.
               s.newGame(1);
            }
         });
      submenu.add(menuItem);
      
      menuItem = new JMenuItem("Medium", KeyEvent.VK_M);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.newGame(2);
            }
         });
      submenu.add(menuItem);
      
      menuItem = new JMenuItem("Hard", KeyEvent.VK_H);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.newGame(3);
            }
         });
      submenu.add(menuItem);
      
      menuItem = new JMenuItem("Custom", KeyEvent.VK_C);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.newCustom();
            }
         });
      submenu.add(menuItem);
      
      menuItem = new JMenuItem("Pre Generated...", KeyEvent.VK_P);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               Integer number = getPreNum();
               if (number != null)
               {
                  s.loadGame(number);
               }
            }
         });
      submenu.add(menuItem);

      menu.add(submenu);
      menu.addSeparator();

      menuItem = new JMenuItem("Open...", KeyEvent.VK_O);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Zero is the value that marks an open-from-file load; pre generated puzzles use
               // the numbers 1-1000 shown by getPreNum, so no puzzle may be numbered 0.
               s.loadGame(0);
            }
         });
      menu.add(menuItem);

      menuItem = new JMenuItem("Save Game...", KeyEvent.VK_S);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // true saves the current game and false saves only the puzzle, matching the Save
               // Game and Save Puzzle labels.
               s.save(true);
            }
         });
      menu.add(menuItem);

      menuItem = new JMenuItem("Save Puzzle...", KeyEvent.VK_A);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.save(false);
            }
         });
      menu.add(menuItem);
      menu.addSeparator();

      // E is also the Easy mnemonic, but that item is in the New Game submenu, so the two keys
      // apply in different menus.
      menuItem = new JMenuItem("Exit", KeyEvent.VK_E);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.dispose();
            }
         });
      menu.add(menuItem);

      menu = new JMenu("Game");
      menu.setMnemonic(KeyEvent.VK_G);
      add(menu);

      menuItem = new JMenuItem("Clear Board", KeyEvent.VK_C);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.clear();
            }
         });
      menu.add(menuItem);
      
      menuItem = new JMenuItem("Reset All", KeyEvent.VK_R);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.reset();
            }
         });
      menu.add(menuItem);

      JCheckBoxMenuItem cbmenuItem = new JCheckBoxMenuItem("Provide Hints");
      cbmenuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // The source is always the check box item this listener was added to, so the cast
               // cannot fail; getState gives the state after the click.
               JCheckBoxMenuItem cb = (JCheckBoxMenuItem) e.getSource();
               s.hint(cb.getState());
            }
         });
      menu.add(cbmenuItem);

      cbmenuItem = new JCheckBoxMenuItem("View Adjacent Vertices");
      cbmenuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               JCheckBoxMenuItem cb = (JCheckBoxMenuItem) e.getSource();
               s.adjacent(cb.getState());
            }
         });
      menu.add(cbmenuItem);
      menu.addSeparator();

      submenu = new JMenu("Solve Puzzle");
      submenu.setMnemonic(KeyEvent.VK_S);

      menuItem = new JMenuItem("Set", KeyEvent.VK_I);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.unFocusAll();
               // Solve and Intersect extend Thread but are wrapped in a new Thread, so only their
               // run method is used. The solver runs off the event thread so the menu stays
               // responsive while it works.
               Thread thread = new Thread(new Intersect(0));
               thread.start();
            }
         });
      submenu.add(menuItem);

      menuItem = new JMenuItem("Set - Slow", KeyEvent.VK_N);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.unFocusAll();
               // Intersect gets a delay of 10 here and 0 for the plain Set item.
               Thread thread = new Thread(new Intersect(10));
               thread.start();
            }
         });
      submenu.add(menuItem);

      menuItem = new JMenuItem("Random", KeyEvent.VK_R);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.unFocusAll();
               // Random calls the solver directly on the event thread, unlike Set and Stack, so
               // the window does not respond until solveBrute returns.
               s.solveBrute();
            }
         });
      submenu.add(menuItem);

      menuItem = new JMenuItem("Stack", KeyEvent.VK_S);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.unFocusAll();
               // The delay handed to the Stack solver, in ms: 0 here, -1 for
               // the Pause item and 100 for the Slow item.
               Thread thread = new Thread(new Solve(0));
               thread.start();
            }
         });
      submenu.add(menuItem);

      menuItem = new JMenuItem("Stack - Pause", KeyEvent.VK_P);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // Here the thread starts before unFocusAll runs, the reverse of the other solver
               // items, so the solver may begin while cells still hold focus.
               Thread thread = new Thread(new Solve(-1));
               thread.start();
               s.unFocusAll();
            }
         });
      submenu.add(menuItem);

      menuItem = new JMenuItem("Stack - Slow", KeyEvent.VK_L);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               Thread thread = new Thread(new Solve(100));
               thread.start();
               s.unFocusAll();
            }
         });
      submenu.add(menuItem);

      menu.add(submenu);

      menuItem = new JMenuItem("Check Solution", KeyEvent.VK_H);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.verifySudoku();
            }
         });
      menu.add(menuItem);

      menu = new JMenu("Help");
      menu.setMnemonic(KeyEvent.VK_H);
      add(menu);

      menuItem = new JMenuItem("Contents...", KeyEvent.VK_C);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.help();
            }
         });
      menu.add(menuItem);
      
      menu.addSeparator();
      
      menuItem = new JMenuItem("About...", KeyEvent.VK_A);
      menuItem.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               s.about();
            }
         });
      menu.add(menuItem);
   }

   /**
    * This class is used to help implement a multi threaded Stack solver.
    */
   private class Solve extends Thread
   {
      private int delay;
      
      /**
       * The constructor for the Thread.
       * 
       * @param delay the delay value handed to the Stack solver.
       */
      protected Solve(int delay)
      {
         this.delay = delay;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Thread#run()
       */
      public void run()
      {
         s.solveStack(delay);
      }
   }

   /**
    * This class is used to help implement a multi threaded Set Intersection 
    * solver.
    */
   private class Intersect extends Thread
   {
      private int delay;
      
      /**
       * The constructor for the Thread.
       * 
       * @param delay the delay value handed to the Set Intersection solver.
       */
      protected Intersect(int delay)
      {
         this.delay = delay;
      }
      
      /* (non-Javadoc)
       * @see java.lang.Thread#run()
       */
      public void run()
      {
         s.solveSet(delay);
      }
   }

   /**
    * If this option is selected, then a pre generated game will be loaded. This 
    * method is used to get the number for the game. The loading of the game is 
    * done in the SudokuGUI.
    * 
    * @return The number of the pre generated game, or null.
    */
   private Integer getPreNum()
   {
      String result = JOptionPane.showInputDialog(null,
         "Select a puzzle\n1-400 - Easy\n401-700 - Medium\n701-1000 - Hard",
                  "Open Pre Generated Puzzle", JOptionPane.QUESTION_MESSAGE);
      
      // The number is not range-checked here, so values outside 1-1000 reach loadGame unchanged.
      try
      {
         return Integer.valueOf(result);
      }
      catch (NumberFormatException e)
      {
         // Cancel (null) or other text loads nothing.
         return null;
      }
   }
}
