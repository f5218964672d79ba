package qnext.external.services.lib.io.file;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileFilter;

import qnext.external.services.lib.file.DesktopUtils;
import qnext.external.services.lib.core.file.item.FileItem;

/**
 * A filename filter to accept files and directories based on glob or
 * regular expression patterns.
 * 
 */
public class PatternFileFilter extends FileFilter implements DescribedFileFilter {

	private static final boolean DEBUG = false;

	/**
	 * The compiled pattern.
	 */
	private final Pattern pattern;

	/**
	 * The description presented to the user when looking at this filter.
	 */
	private final String description;
	
	/**
	 * Whether or not directories are accepted by this filter.
	 */
  private final boolean acceptDirectories;
  
  /**
   * Whether the path rather than the name is matched.
   */
  private final boolean matchPath;
  
  
  public PatternFileFilter(String pattern) {
    this(true, pattern);
  }
  
  
  public PatternFileFilter(boolean isGlob, String pattern) {
    this(isGlob, pattern, true, false, null);
  }


  public PatternFileFilter(String pattern, boolean acceptDirs, boolean matchPath) {
    this(true, pattern, acceptDirs, matchPath, null);
  }
	

	/**
	 * Constructs a new instance of <code>PatternFileFilter</code>. The pattern
	 * is applied to the name of the file or directory, or to its path when
	 * <code>matchPath</code> is <code>true</code>. If <code>acceptDirs</code>
	 * is <code>true</code>, valid items are always accepted.
	 * 
	 * @param isGlob {@code true} if the pattern is a glob pattern that has to be
	 * converted to a regular expression.
	 * @param pattern The pattern used for matching.
	 * @param acceptDirs {@code true} if directories should be accepted.
	 * @param matchPath {@code true} if the path instead of the name is matched.
	 * @param description An optional description. If you don't want to
	 * use the pattern used for matching as the description, e.g. if it's
	 * most likely non-understandable to the user, you may set the 
	 * description explicitly using this parameter.
	 */
	public PatternFileFilter(boolean isGlob, String pattern, boolean acceptDirs, boolean matchPath, String description) {
	  this.matchPath = matchPath;
		this.acceptDirectories = acceptDirs;
		this.description = (null != description) ? description : pattern; 
		// Matching ignores case, including non-ASCII letters, on every platform.
		this.pattern = Pattern.compile(isGlob ? globToRegex(pattern) : pattern, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

  private static final String globToRegex(final String p) {
    final char[] pc = p.toCharArray();
    // Each input character yields at most two output characters, so twice the length always
    // suffices.
    final char[] regexp = new char[pc.length*2];
    boolean inClass = false;
    int rp = 0;
    final boolean win = DesktopUtils.isWindows();
    
    /*NOTE: Windows: a trailing "*.*" is treated as "*", "*" matches anything and
     * backslashes are matched literally.
     */
    int pclen = pc.length;
    if (true == win) {
      if (p.endsWith("*.*")) {
        // Drops the trailing ".*" so "*.*" becomes ".*" and matches names without a dot as well.
        pclen -= 2;
      }
      for (int i=0;i<pclen;i++) {
        switch (p.charAt(i)) {
          // On Windows '?' and '[' get no special glob meaning and are matched
          // literally.
          case '*': regexp[rp++] = '.'; regexp[rp++] = '*'; break;
          case '\\': regexp[rp++] = '\\'; regexp[rp++] = '\\'; break;
          default:
            if ("+()^$.{}[]?".indexOf(p.charAt(i)) >= 0) {
              //escape any regex metacharacters
              regexp[rp++] = '\\';
            }
            regexp[rp++] = p.charAt(i);
            break;
        }
      }
    } else {
      for (int i = 0; i < pclen; i++) {
        switch (pc[i]) {
          case '*':
            if (!inClass) {
              regexp[rp++] = '.';
            }
            regexp[rp++] = '*';
            break;
          case '?':
            if (inClass) {
              regexp[rp++] = pc[i];
            } else {
              regexp[rp++] = '.';
            }
            break;
          case '[':
            inClass = true;
            regexp[rp++] = pc[i];
            // Bounds against the full pattern length since pclen equals it on this path.
            if (i < pc.length - 1) {
              switch (pc[i + 1]) {
                // Both '!' and '^' negate a class; a ']' right after '[' is taken as a literal
                // member.
                case '!':
                case '^':
                  regexp[rp++] = '^';
                  i++;
                  break;
                case ']':
                  i++;
                  regexp[rp++] = pc[i];
                  break;
              }
            }
            break;
          case '\\':
            // '\~' is the escaped representation of a tilde at the start of the pattern.
            // A backslash before one of "*?[]" escapes that character; any other
            // backslash is matched literally.
            if (i == 0 && pc.length > 1 && pc[1] == '~') {
              // Emits the tilde alone, dropping the backslash, because a tilde has no regex
              // meaning.
              regexp[rp++] = pc[++i];
            } else {
              regexp[rp++] = '\\';
              if (i < pc.length -1 && "*?[]".indexOf(pc[i+1]) >= 0) {
                regexp[rp++] = pc[++i];
              } else {
                regexp[rp++] = '\\';
              }
            }
            break;
          case ']':
            inClass = false;
            regexp[rp++] = pc[i];
            break;
          default:
            //process all remaining regex meta chars as if escaped
            if ("+()^$.{}<>".indexOf(pc[i]) >= 0) {
              regexp[rp++] = '\\';
            }
            regexp[rp++] = pc[i];
            break;
        }
      }
    }
    return new String(regexp,0,rp);
  }

	
	/**
	 * Utility function to create a pattern from a glob pattern.
	 * 
	 * @param pattern the glob pattern
	 * @return the compiled pattern
	 */
	public static Pattern compilePattern(final String pattern) {
		return new PatternFileFilter(pattern).pattern;
	}

	/**
	 * Compares the string with a pattern and returns true 
	 * if it matches. Uses the built-in regular expression 
	 * compiler.
	 * 
	 * @param name The String to compare.
	 * @return <code>true</code> if <code>name</code> matches with the 
	 * pattern specified in the constructor. 
	 */
    private boolean matchesPattern(final String name) {
        final Matcher match = pattern.matcher(name);
    	return match.matches();
    }
    
    
  @Override
  public boolean accept(File file) {
    if (null == file) {
      return false;
    } else if (true == this.acceptDirectories && file.isDirectory() && FileItem.isValidItem(file)) {
      return true;
    } else if (false == matchPath) {
      return matchesPattern(file.getName());
    } else {
      return matchesPattern(file.getPath());
    }
  }
    
    
  @Override
  public boolean accept(File dir, String name) {
    // Only when neither flag is set can the name be matched without building a File; otherwise the
    // path or validity check needs it.
    if (true != acceptDirectories && true != matchPath) {
      return matchesPattern(name);
    } else {
      return accept(new File(dir, name));
    }
  }


	/**
	 * Returns the pattern.
	 * The pattern uses the regular expression language defined in 
	 * {@link Pattern}.
	 * 
	 * @return Returns the pattern as a regular expression.
	 */
	public String getPattern() {
		return pattern.pattern();
	}

	/**
	 * Returns a description of this filter.
	 * 
	 */
	public String getDescription() {
		return description;
	}
}
