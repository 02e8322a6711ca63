import javax.microedition.lcdui.Canvas;

/**
 * Manages multi-tap input
 */
public class MultiTapInput {
  
  public boolean hasPending;
  public char lastChar;
  public char currentChar;
  public boolean multiTapActive;
  
  /**
   * Clear pending input
   */
  public final void clear() 
  {  
     currentChar = ' '; 
  }

  /**
   * Cycle to next character
   */
  public final void pressKey(int key) 
  { 
      currentChar = nextCharacter(currentChar, key); 
  }

  /**
   * Get next character for key press
   * 
   * @param ch current character
   * @param key key
   * @return next character
   */
  private static char nextCharacter(char ch, int key)
  {
     // Each key's letters end with the first letter repeated so that charAt(i + 1) wraps, e.g. 'C'
     // on key 2 gives 'A'. key must lie in KEY_NUM2 to KEY_NUM9.
     String[] keys = { "ABCA", "DEFD", "GHIG", "JKLJ", "MNOM", "PQRSP", "TUVT", "WXYZW" };
     char[] firstChars = { 'A', 'D', 'G', 'J', 'M', 'P', 'T', 'W' };
     String s = keys[key - Canvas.KEY_NUM2];
     for (int i = 0; i < s.length(); ++i) 
        if (s.charAt(i) == ch) 
           return s.charAt(i + 1);
     // A character not on this key, such as the space set by clear, starts at the key's first
     // letter.
     return firstChars[key - Canvas.KEY_NUM2];
  }
}
