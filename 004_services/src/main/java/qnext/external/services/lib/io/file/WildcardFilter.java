package qnext.external.services.lib.io.file;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import qnext.external.services.lib.external.util.Desktop;
import qnext.external.services.lib.external.util.path.FilePath;

/**
 * File filter that matches file names (or paths) against a wildcard or
 * regex pattern.
 */
public class WildcardFilter
	extends FileFilter
	implements FileSelector
{
	private static final boolean verbose = false;
	
	final private Pattern pattern;
  private final String description;
  private final boolean acceptDirectories;
  private final boolean matchFullPath;

	public WildcardFilter(String aliasDir)
	{
		// This one-argument form treats the string as a wildcard pattern, not as a regex.
		this(true, aliasDir);
	}

  public WildcardFilter(boolean regex, String pattern)
	{
		this(regex, pattern, true, false, null);
	}

  public WildcardFilter(String pattern, boolean acceptDir, boolean useFullPath)
  {
    this(true, pattern, acceptDir, useFullPath, null);
  }
  
	public WildcardFilter(boolean regex, String pattern, boolean acceptDir, boolean useFullPath, String descr)
	{
    this.matchFullPath = useFullPath;
    this.acceptDirectories = acceptDir;
    this.description = (null != descr) ? descr : pattern;
		
		// The flag is inverted: true means the pattern gets converted from wildcard syntax, false
		// means it is compiled as a regex directly.
		String convertedExpr = regex ? toRegex(pattern) : pattern;
		
		this.pattern = Pattern.compile(convertedExpr, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	/**
   * Takes the regex expr in the wildcard format (e.g. "foo*bar?") and converts
   * it to a normal expr that can be compiled by {@link java.util.regex.Pattern}.
	 * 
	 * TODO: The method is loosely tested so far. Need more test cases and fix
	 * errors.
	 * 
	 * TODO: Use state machines.
	 * TODO: There might already exists a built-in method in the JDK to handle 
	 * this.
	 */
	private static final String toRegex(String regex)
	{
		final char[] mem = regex.toCharArray();
		// Twice the input length is enough because each source char emits at most two chars.
		final char[] res = new char[mem.length * 2];
		final String escape = "\\";
		final String specialChars = escape + "+()^$.{}[]";
		boolean canEscape = false;
		
		boolean onWindows = Desktop.isWindows();
		
		int idx_dst = 0;
		
		char c;
		
		int LEN = mem.length;
		
		if (true == onWindows)
		{
			/**
			 * On windows, a filter of x:\+\\*.* as a filter expects to return 
			 * anything, because any sub-directory and any file has "something like"a 
			 * dot and something after it. If we interpret the "." as it is 
			 * on Linux (a literal dot) we would not get any result.
			 */
			
			if (regex.endsWith("*.*"))
			{
				// Drops the trailing ".*" so "*.*" ends as "*", which becomes ".*" and matches
				// names without a dot too.
				LEN -= 2; 
			}

			for (int idx_src = 0; idx_src < LEN; ++idx_src) 
			{
				c = mem[idx_src];
				
				switch (c)
				{
					case '*' :
					{
						res[idx_dst++] = '.';
						res[idx_dst++] = '*';
						break;
					}
					// Doubled to a literal backslash, so a backslash cannot escape the next char
					// on Windows.
					case '\\':
					{
						/*
						 * A Windows path separator, which normally doesn't need 
						 * escaping, except in this strange case with *.*
						 */
						res[idx_dst++] = escape.charAt(0);
						res[idx_dst++] = escape.charAt(0);
						
						break;
					}
					case '?' :
					{
						res[idx_dst++] = '.';
						break;
					}
					default :
					{
						// '?' is converted to "." above;
						// only "[" and "]" and the listed chars are escaped.
						if (specialChars.indexOf(mem[idx_src]) >= 0)
						{
							res[idx_dst++] = escape.charAt(0);
						}

						res[idx_dst++] = c;
					}
				}
			} 
		}
		else
		{
			// '[' and ']' are missing from this list because the bracket cases below handle them;
			// '<' and '>' are escaped here, unlike on Windows.
			final String unixSpecialChars = "+()^$.{}<>";
			boolean canOpenBracket = true;
			
			//** replace "*,?,+"
			for (int idx_src = 0; idx_src < LEN; ++idx_src) 
			{
				canEscape = false;
				
				c = mem[idx_src];
				switch (c) 
				{
					// We pass the following characters through
					case '*':
					{
						// Inside brackets '*' is copied as a literal member; outside it becomes
						// ".*".
						if (true == canOpenBracket)
						{
							res[idx_dst++] = '.';
						}

						res[idx_dst++] = mem[idx_src];
						break;
					}
					case '?':
					{
						res[idx_dst++] = canOpenBracket ? '.' : '?';
						break;
					}
					case '[':
					{
						canOpenBracket = false;
						res[idx_dst++] = mem[idx_src];
						
						if (idx_src < mem.length - 1) 
						{ 
							// turn a "negation" sign right after the opening bracket into "^"
							switch (mem[idx_src + 1]) 
							{ 
								case '!' :
								case '^' :
								{
									res[idx_dst++] = '^';
									idx_src++; 
									break;
								}
								// A ']' right after '[' is taken as a member of the class, not as
								// its end.
								case ']' : 
								{
									idx_src++; 
									res[idx_dst++] = mem[idx_src]; 
									break;
								}
							} // end switch mem[i + 1
						} // end if i
						break;
					}
					// now let's escape all other RegExp symbols
					case '\\':
					{
						// Only a backslash at the start of the pattern followed by '~' is handled
						// this way.
						if (idx_src == 0 && mem.length > 1 && mem[1] == '~') 
						{
							// a leading "\~" passes the "~" through
							idx_src++; 
							res[idx_dst++] = mem[idx_src]; 
							break;
						} // end if i == 0 2
						// have to escape all special characters
						//
						// let's assume that we'll escape this one, too, if there is one after it,
						// and if not, we'll need to escape this one
						canEscape = true;
						res[idx_dst++] = '\\';
						
						// Usually we then go on and add up with the escaped character belowe.
						// But if we do have an escapable character, we skip this case, which
						// allows as to append it in case of idx_src < mem.length - 1... and
						// which is the expected & right thing to do anyway
						if (idx_src < mem.length - 1) 
						{
							switch (mem[idx_src + 1]) {
								case '*':
								case '?':
								case '[':
								case ']':
								{ 
									idx_src++;
									canEscape = false; 
									res[idx_dst++] = mem[idx_src]; 
								}
							} // end switch mem[i+1]
						} // end if mem.length
						
						// if there was none after this one, then we're not escaping the backslash
						if (canEscape)
						{
							// Together with the backslash above this gives "\\\\", a literal
							// backslash, when no wildcard char follows it.
							res[idx_dst++] = '\\';
						}

						break;
					}
					case ']':
					{
						canOpenBracket = true;
						res[idx_dst++] = mem[idx_src]; // passed-through
						break;
					}
					default:
					{
						// escape this character, if needed
						if (unixSpecialChars.indexOf(mem[idx_src]) >= 0)
						{
							res[idx_dst++] = escape.charAt(0);
						}
						// now pass this character through

						res[idx_dst++] = mem[idx_src]; // passed-through
					}
				} // end switch mem[i]
			} // end for i
		} // end linux
		
		// Only the filled part of the buffer is used.
		return new String(res, 0, idx_dst);
	}

	/**
	 * In event you need the pattern itself
	 */
	public static Pattern compile(String aliasDir)
	{
		return new WildcardFilter(aliasDir).pattern;
	}

	private boolean matches(String s)
	{
	  final Matcher m = this.pattern.matcher(s);
		return m.matches();
	}

	public boolean accept(File f)
	{
    if (null == f)
    {
      return false;
    }
    
    boolean rslt = true;

    // With acceptDirectories set, every directory passes whatever its name.
    if (true == this.acceptDirectories &&
        true == FilePath.isDirectory(f))
    {
      rslt = true;
    }
    else
    {
      if (false == this.matchFullPath)
      {
        rslt = matches(f.getName());
      }
      else
      {
        rslt = matches(f.getPath());
      }
    }
    
    return rslt;
	}

  public boolean accept(File dir, String n)
  {
    // The name is matched directly only when no directory test or full path is needed; otherwise a
    // File is built.
    if (true != this.acceptDirectories &&
        true != this.matchFullPath)
    {
      return matches(n);
    }
    else
    {
      return accept(new File(dir, n));
    }
  }

	public String getPattern()
	{
		return this.pattern.pattern();
	}

  public String getDescription()
  {
    return this.description;
  }
}
