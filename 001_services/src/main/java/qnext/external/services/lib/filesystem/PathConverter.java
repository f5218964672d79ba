/*
 * Wraps a path string held by AbstractPath and resolves it to a File through the platform
 * FileSystemView, so that shell items such as drives, the computer node and virtual folders can be
 * named, compared and classified alongside plain files. The File is created lazily by getFile and
 * cached together with two bit sets: raw facts gathered by flagsOf, and derived flags that
 * cacheFlags builds from them. setPath and setRawPath clear all three caches. Static helpers run
 * the same checks on bare File objects, and resolveFile rebuilds a File from a path by matching
 * each segment against listed children, by plain name or by shell display name.
 */
package qnext.external.services.lib.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

import qnext.external.services.lib.util.flags.FileFlags;
import qnext.external.services.lib.util.text.FileProbe;
import qnext.external.services.lib.io.common.PlatformUtils;
import qnext.external.services.develop.log.ErrorLog;

import sun.awt.shell.ShellFolder;

/**
 * Implement path using java.io.File object for manipulations.
 * @see AbstractPath
 */
public class PathConverter extends AbstractPath {

    /**
     * Public type codes accepted by both hasFlag methods. Their values equal the private FLAG_FILE
     * to FLAG_ROOT bits, and cacheFlags reuses those bits as slots for derived results, so
     * DIRECTORY selects navigability, not "is a directory".
     */
    public static final int FILE = 1;
    public static final int DIRECTORY = 2;
    public static final int DRIVE = 4;
    public static final int COMPUTER = 8;
    public static final int ROOT = 16;

    /**
     * Shared view through which every shell query in this class goes: display names, roots,
     * parents, drive and type checks.
     */
    private static final FileSystemView FILE_SYSTEM_VIEW = FileSystemView.getFileSystemView();

    /**
     * Lazily built File for the current path; null tells getFile to rebuild it from the path
     * string.
     */
    private transient File cachedFile = null;
    /**
     * Derived flags written by cacheFlags and read only by the instance hasFlag.
     */
    private transient FileFlags cachedFlags;
    /**
     * Raw facts from flagsOf, filled on first use by the is and can accessors and by hasFlag.
     */
    private transient FileFlags fileFlags;
    /**
     * Bit positions within FileFlags; when FLAG_PROBED is set, flagsOf records no other fact about
     * the item.
     */
    private static final int FLAG_FILE                  = 1 << 0;
    private static final int FLAG_DIRECTORY             = 1 << 1;
    private static final int FLAG_DRIVE                 = 1 << 2;
    private static final int FLAG_COMPUTER              = 1 << 3;
    private static final int FLAG_ROOT                  = 1 << 4;
    private static final int FLAG_FILESYSTEM            = 1 << 5;
    private static final int FLAG_EXISTS                = 1 << 6;
    private static final int FLAG_FILESYSTEM_ROOT       = 1 << 7;
    private static final int FLAG_FLOPPY                = 1 << 8;
    private static final int FLAG_HIDDEN                = 1 << 9;
    private static final int FLAG_PROBED                = 1 << 10;
    private static final int FLAG_READABLE              = 1 << 11;
    private static final int FLAG_WRITABLE              = 1 << 12;
    private static final int FLAG_FLOPPY_OR_CD          = 1 << 13;
    private static final int FLAG_SHELL_FOLDER          = 1 << 14;

    /**
     * Read once when the class loads; when true, isVisible ignores the hidden attribute.
     */
    private static final boolean SHOW_HIDDEN_FILES = Boolean.getBoolean("qnext.show.hidden.files");

    public PathConverter( String fileName )
    {
        this( fileName, false );
    }

    public PathConverter( String fileName, boolean validate )
    {
        super( fileName );
        // Validation runs only after the superclass has stored the path.
        if( true == validate )
        {
            validate();
        }
    }

    /**
     * Leaves cachedFile empty; getFile builds it on demand.
     */
    public PathConverter( String folder, String fileName )
    {
        super( folder, fileName );
    }

    public PathConverter( PathConverter pathParent, String fileName )
    {
        // Builds the child through the view and normalizes it, then routes it through the File
        // constructor so the child File is cached.
        this( childFile( pathParent.getFile(), fileName ) );
    }

    public PathConverter( AbstractPath other )
    {
        // Copies only the path string, so any File or flags cached in the other path are rebuilt
        // here on demand.
        super( other.getPath() );
    }

    public PathConverter( PathConverter copyFrom )
    {
        this( copyFrom.getFile() );
    }

    public PathConverter( File file )
    {
        // Normalizes first so that both the stored path text and the cached File come from the
        // normalized object.
        this( normalizeFile( file ), true );
    }

    // Keeps the already normalized file once the base path has been set
    private PathConverter( File normalizedFile, boolean normalized )
    {
        // The base path is the absolute path for file-system items and the shell display name for
        // anything else, such as the computer node.
        super( displayString( normalizedFile ) );
        // Seeding the cache keeps the given File, possibly a ShellFolder, instead of one later
        // rebuilt from the display string, which a non-file-system item could not be recreated
        // from.
        cachedFile = normalizedFile;
    }

    /**
     * Normalize file object.
     */
    private static final File normalizeFile( File file )
    {
        // ShellFolder instances pass through unchanged; a plain File that the view reports as a
        // file-system root is recreated through createFileObject from its own path.
        boolean isShellFolder = file instanceof ShellFolder;

        if( false == isShellFolder && isFileSystemRoot( file ) )
        {
            file = toFile( file.getPath() );
        }
        return file;
    }

    /**
     * Return absolute path of the file or its shell display name.
     */
    private static final String displayString( File file )
    {
        return isFileSystem( file ) ? file.getAbsolutePath() :
                                    FILE_SYSTEM_VIEW.getSystemDisplayName( file );
    }

    @Override
    protected void normalize()
    {
        // A NUL character can never be part of a platform path, so it is rejected before the base
        // normalization stores anything.
        if( -1 != path.indexOf('\0') )
        {
            throw new IllegalArgumentException("Invalid 0 symbol in path: " + path );
        }
        super.normalize();
        // Applies only on Windows and only after super.normalize; a path that starts with the UNC
        // prefix without a second occurrence of it at index 1 gets the prefix prepended.
        if( PlatformUtils.isWindows() && path.startsWith( AbstractPath.UNC_PREFIX )
        && path.indexOf( AbstractPath.UNC_PREFIX, 1 ) != 1)
        {
            // Re-add the UNC prefix
            this.path = AbstractPath.UNC_PREFIX + path ;
        }
    }

    @Override
    protected void setRawPath( String newPath )
    {
        // Any path change must drop the File and both flag caches, or the accessors would keep
        // answering for the old path.
        super.setRawPath( newPath );
        this.cachedFile = null;
        this.fileFlags = null;
        this.cachedFlags = null;
    }

    @Override
    public void setPath( String newPath )
    {
        // Clears the same three caches as setRawPath once the new path is stored.
        super.setPath( newPath );
        this.cachedFile = null;
        this.fileFlags = null;
        this.cachedFlags = null;
    }

    public static final boolean isFileSystem( File fileOrShellFolder )
    {
        return FILE_SYSTEM_VIEW.isFileSystem( fileOrShellFolder );
    }

    public static final boolean isFloppyDrive( File fileOrShellFolder )
    {
        return FILE_SYSTEM_VIEW.isFloppyDrive( fileOrShellFolder );
    }

    /**
     * Items that need the shell display name: anything off the file system, plus drives,
     * file-system roots and top roots, whose File.getName can be empty, as for a drive root.
     */
    private static final boolean needsSystemName( File file )
    {
        return ( false == isFileSystem( file ) || isDrive( file )||
                 isFileSystemRoot( file )      || isRootFile( file ) );
    }

    public final String getName()
    {
        return displayName( getFile() );
    }

    public static final String displayName( File file )
    {
        if( null == file )
        {
            throw new NullPointerException( "file" );
        }

        // Normalizing before asking the view makes a plain-File root get the same display name as
        // the view's own root object.
        String s = needsSystemName( file ) ? FILE_SYSTEM_VIEW.getSystemDisplayName( normalizeFile( file ) )
            : file.getName();

        // An empty display name falls back to the raw path string.
        if( s.length() <= 0 )
        {
            s = file.getPath();
        }
        return s;
    }

    public final String getFullPath()
    {
        return fullPathOf( getFile() );
    }

    private static final String fullPathOf( File file )
    {
        String result = null;
        // Shell-like items show their display name and fall back to File.getPath when that is null
        // or empty; ordinary entries show their absolute path.
        if( needsSystemName( file ) )
        {
            result = FILE_SYSTEM_VIEW.getSystemDisplayName( normalizeFile( file ) );

            if( null == result || result.length() <= 0 )
            {
                result = file.getPath();
            }
        }
        else
        {
            result = file.getAbsolutePath();
        }
        return result;
    }

    public static final String nameOrPath( File file )
    {
        return isFileSystem( file ) ? file.getAbsolutePath() : file.getName();
    }

    public String pathOrName()
    {
        // Applies the nameOrPath rule to this path's cached File.
        return isFileSystem( getFile() ) ? getFile().getAbsolutePath() : getFile().getName();
    }

    @Override
    public AbstractPath getParent()
    {
        File theFile = this.getFile();

        // getParentFile works on the path text alone; when it yields null, as at a root or a shell
        // item, the view is asked for the parent so shell items can still climb a level.
        File parent = theFile.getParentFile();

        if( null == parent )
        {
            parent = FILE_SYSTEM_VIEW.getParentDirectory( theFile );
        }

        // Returns null only when neither the path text nor the view knows a parent.
        return null != parent ? new PathConverter( parent ) : null;
    }

    @Override
    public Object clone()
    {
        // Built from the path string, so the copy rebuilds its File and flags lazily.
        return new PathConverter( this.path );
    }

    public File getFile()
    {
        // Created once through toFile and kept until setPath or setRawPath clears it.
        if( null == cachedFile )
        {
            cachedFile = toFile( getPath() );
        }
        return cachedFile;
    }

    public boolean exists()
    {
        // Asks the disk on every call, unlike the flag accessors, which answer from their first
        // snapshot.
        return getFile().exists();
    }

    public boolean isDrive()
    {
        // The first accessor to run captures a snapshot of the item's state; later calls reuse it
        // even if the disk changes, until the path is set again.
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        return fileFlags.has( FLAG_DRIVE );
    }

    public boolean isDirectory()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        return fileFlags.has( FLAG_DIRECTORY );
    }

    public boolean isFile()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        return fileFlags.has( FLAG_FILE );
    }

    public boolean isFileSystem()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        return fileFlags.has( FLAG_FILESYSTEM );
    }

    @Override
    public boolean isRoot()
    {
        File value = getFile();
        return isRootFile( value );
    }

    public static boolean isRootFile( File value )
    {
        // Counts as a root only when the view calls it a root and also reports no parent, so a
        // root nested under another node is excluded.
        return FILE_SYSTEM_VIEW.isRoot( value ) && null == FILE_SYSTEM_VIEW.getParentDirectory( value );
    }

    public boolean isFloppyDrive()
    {
        // Not cached: each call queries the view again.
        return isFloppyDrive( getFile() );
    }

    public boolean isCdRom()
    {
        return isCdRom( getFile() );
    }

    public boolean isFloppyOrCd()
    {
        return isFloppyOrCd( getFile() );
    }

    public boolean isFileSystemRoot()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        return fileFlags.has( FLAG_FILESYSTEM_ROOT );
    }

    public static boolean isFileSystemRoot( File file )
    {
        // A null file gives false instead of reaching the view.
        return null != file ? FILE_SYSTEM_VIEW.isFileSystemRoot( file ) : false;
    }

    public boolean isFloppy()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }

        return fileFlags.has( FLAG_FLOPPY );
    }

    public boolean canRead()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        // FLAG_READABLE and FLAG_WRITABLE are set only for existing, unprobed items, so a missing
        // or probed item reads as neither readable nor writable.
        return fileFlags.has( FLAG_EXISTS ) && fileFlags.has( FLAG_READABLE );
    }

    public boolean canWrite()
    {
        if( null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
        }
        return fileFlags.has( FLAG_EXISTS ) && fileFlags.has( FLAG_WRITABLE );
    }

    @Override
    public String toString()
    {
        return getFullPath();
    }

    public static final boolean isDrive( File file )
    {
        return FILE_SYSTEM_VIEW.isDrive( file );
    }

    public static final boolean isComputer( File file )
    {
        return FILE_SYSTEM_VIEW.isComputerNode( file );
    }

    public static final boolean isCdRom( File file )
    {
        try
        {
            if( false == isDrive( file ) )
            {
                return false;
            }
    
            // Only drives get this far; the view's type description is matched by its leading
            // text.
            String typeName = FILE_SYSTEM_VIEW.getSystemTypeDescription( file );
    
            if( false == typeName.startsWith( "Compact Disc" ) &&
                false == typeName.startsWith( "CD Drive" ) )
            {
                return false;
            }
        }
        catch( Throwable error )
        {
            // Any error from the shell query is logged and the item counts as not a CD.
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
            return false;
        }
        return true;
    }

    public static boolean isFloppyOrCd( File file )
    {
        // The floppy check runs first and short-circuits, so a floppy never triggers the
        // type-description lookup.
        return isFloppyDrive( file ) || isCdRom( file );
    }

    public static boolean pathEquals( String s1, String s2 )
    {
        boolean result;

        // On Windows paths compare without case, so "C:\Temp" equals "c:\temp"; elsewhere they
        // must match exactly. s1 must not be null.
        if( PlatformUtils.isWindows() )
        {
            result = s1.equalsIgnoreCase( s2 );
        }
        else
        {
            result = s1.equals( s2 );
        }
        return result;
    }

    public boolean hasFlag( int flag )
    {
        // The derived flags are rebuilt whenever either cache is empty; setPath and setRawPath
        // clear both flag caches along with cachedFile.
        if( null == cachedFlags || null == fileFlags )
        {
            fileFlags = flagsOf( getFile() );
            if( null == fileFlags )
            {
                return false;
            }
            // cacheFlags writes only five bits, so any other flag value asked of cachedFlags reads
            // false.
            cacheFlags(fileFlags);
        }

        return cachedFlags.has( flag );
    }

    private void cacheFlags(FileFlags fileFlags)
    {
        // Allocated once and then overwritten in place: Navigable goes to the FLAG_DIRECTORY slot,
        // Traversable to FLAG_DRIVE, Listable to FLAG_COMPUTER, Browsable to FLAG_ROOT and Visible
        // to FLAG_FILE, matching the public type codes.
        if(null == cachedFlags)
        {
            cachedFlags = new FileFlags();
        }
        //(Navigable,Traversable,Listable,Browsable,Visible)
        cachedFlags.set( (isNavigable(fileFlags)), FLAG_DIRECTORY );
        cachedFlags.set( isTraversable(fileFlags), FLAG_DRIVE );
        cachedFlags.set( isListable(fileFlags), FLAG_COMPUTER );
        cachedFlags.set( isBrowsable(fileFlags), FLAG_ROOT );
        cachedFlags.set( isVisible(fileFlags), FLAG_FILE );
    }

    private static FileFlags flagsOf( File file )
    {
        FileFlags result = new FileFlags();

        // The probe runs before the try block, so an exception it throws propagates instead of
        // being logged here.
        boolean probed = isProbed( file );
        try
        {
            boolean exists = file.exists();
            result.set( probed, FLAG_PROBED );

            // An item that is missing or was probed gets at most the PROBED bit and every other
            // flag stays false, so every derived check rejects it.
            if( exists && ! probed )
            {
                result.set( file.isFile(), FLAG_FILE );
                result.set( file.isDirectory(), FLAG_DIRECTORY );
                result.set( isDrive( file ), FLAG_DRIVE );
                result.set( isComputer( file ), FLAG_COMPUTER );
                result.set( isRootFile( file ), FLAG_ROOT );
                result.set( isFileSystem( file ), FLAG_FILESYSTEM );
                result.set( exists, FLAG_EXISTS );
                result.set( isFileSystemRoot( file ), FLAG_FILESYSTEM_ROOT );
                result.set( isFloppyDrive( file ), FLAG_FLOPPY );
                result.set( isShellFolder( file ), FLAG_SHELL_FOLDER );
                result.set( isHidden( file ), FLAG_HIDDEN );
                result.set( isFloppyOrCd( file ), FLAG_FLOPPY_OR_CD );
                result.set( file.canRead(), FLAG_READABLE );
                result.set( file.canWrite(), FLAG_WRITABLE );
            }
        }
        catch( Throwable error )
        {
            // On any error the flags set so far are returned and the remaining bits stay false.
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return result;
    }

    public static boolean hasFlag( File file, int type )
    {
        boolean result;
        // Unlike the instance hasFlag, this recomputes every flag on each call and caches nothing.
        FileFlags fileFlags = flagsOf( file );

        if( null == fileFlags )
        {
            return false;
        }

        // For example, hasFlag(f, DIRECTORY) returns isNavigable, and an unlisted code such as 3
        // returns false.
        switch( type )
        {
        case DRIVE:
            result = isTraversable( fileFlags );
            break;
        case COMPUTER:
            result = isListable( fileFlags );
            break;
        case ROOT:
            result = isBrowsable( fileFlags );
            break;
        case FILE:
            result = isVisible( fileFlags );
            break;
        case DIRECTORY:
            result = isNavigable( fileFlags );
            break;
        default:
            result = false;
        }
        return result;
    }

    public static final boolean isProbed( File file )
    {
        return FileProbe.probe( file );
    }

    private static final boolean isVisible( FileFlags fileFlags )
    {
        boolean result = false;

        try
        {
            // Visible requires readable, then not hidden unless SHOW_HIDDEN_FILES is on or the
            // item is a drive, then not probed. A readable hidden drive with the property off is
            // therefore visible.
            result = fileFlags.has( FLAG_READABLE );

            if( result )
            {
                result = (SHOW_HIDDEN_FILES || false == fileFlags.has( FLAG_HIDDEN ))
                            || (true == fileFlags.has( FLAG_DRIVE ));

                if( result )
                {
                    result = false == fileFlags.has( FLAG_PROBED );
                }
            }
        }
        catch( Throwable error )
        {
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return result;
    }

    private static boolean isNavigable( FileFlags fileFlags )
    {
        boolean result = false;

        try
        {
            // True when the file and directory bits agree, as with both false for a missing item
            // or a shell node that is neither.
            boolean badFile = (fileFlags.has( FLAG_FILE ) == fileFlags.has( FLAG_DIRECTORY ));

            // Any one of these being true rejects the item.
            boolean[] flags =
            {
                badFile, fileFlags.has( FLAG_ROOT ), fileFlags.has( FLAG_FILESYSTEM_ROOT ),
                fileFlags.has( FLAG_DRIVE ), fileFlags.has( FLAG_COMPUTER ), fileFlags.has( FLAG_PROBED ),
            };

            result = true;

            for( boolean skip : flags )
            {
                if( true == skip )
                {
                    result = false;
                    break;
                }
            }

            // A directory passes only when it is a shell folder.
            if( result && fileFlags.has( FLAG_DIRECTORY ) && false == fileFlags.has( FLAG_SHELL_FOLDER ) )
            {
                result = false;
            }

            // After the structural checks the item must also be visible, exist and lie on the file
            // system. Trace: a readable, unhidden plain file on disk has badFile false, no root,
            // drive, computer or probed bit and no directory bit, so it passes.
            if( result )
            {
                result = PathConverter.isVisible( fileFlags );
            }

            if( result )
            {
                result = fileFlags.has( FLAG_EXISTS ) && fileFlags.has( FLAG_FILESYSTEM );
            }
        }
        catch( Throwable error )
        {
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return result;
    }

    public static boolean isShellFolder( File file )
    {
        return FileProbe.isShellFolder( file );
    }

    public static boolean isHidden( File file )
    {
        // A null file gives false instead of reaching the view.
        boolean result = null != file ? FILE_SYSTEM_VIEW.isHiddenFile( file ) : false;

        return result;
    }

    private static boolean isListable( FileFlags fileFlags )
    {
        boolean result = false;

        try
        {
            // Listable means existing, unprobed and on the file system; files and directories
            // qualify alike.
            result = fileFlags.has( FLAG_EXISTS ) && false == fileFlags.has( FLAG_PROBED );

            if( result )
            {
                result = true == fileFlags.has( FLAG_FILESYSTEM );
                if( result && fileFlags.has( FLAG_FILE ) )
                {
                    result = true;
                }
            }
        }
        catch( Throwable error )
        {
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return result;
    }

    private static boolean isBrowsable( FileFlags fileFlags )
    {
        boolean result = false;
        try
        {
            // Browsable is Listable with drives excluded.
            result = isListable( fileFlags ) && false == fileFlags.has( FLAG_DRIVE );
        }
        catch( Throwable error )
        {
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return result;
    }

    private static boolean isTraversable( FileFlags fileFlags )
    {
        boolean result = false;

        try
        {
            // Traversable means an existing, unprobed file-system directory, and floppy or CD
            // media must also be writable, so a directory on a read-only CD fails.
            result = (fileFlags.has( FLAG_EXISTS ) && (false == fileFlags.has( FLAG_PROBED )));

            if( true == result )
            {
                result = (true == (fileFlags.has( FLAG_DIRECTORY )
                        && (true == fileFlags.has( FLAG_FILESYSTEM ))));

                if( true == result && fileFlags.has( FLAG_FLOPPY_OR_CD ) )
                {
                    result = fileFlags.has( FLAG_WRITABLE );
                }
            }
        }
        catch( Throwable error )
        {
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return result;
    }

    @Override
    public boolean isSameFile( AbstractPath other )
    {
        boolean result = false;

        // Two PathConverters compare their Files through FileProbe; any other AbstractPath falls
        // back to the base comparison.
        if( other instanceof PathConverter )
        {
            result = FileProbe.isSameFile( ((PathConverter) other).getFile(), getFile() );
        }
        else
        {
            result = super.isSameFile( other );
        }
        return result;
    }

    /* item info */
    public static String debugInfo( File file )
    {
        // Builds a single tab-separated line; a failed canonical lookup is noted inline instead of
        // being thrown.
        StringBuffer result = new StringBuffer();

        result.append( "Item: " ).append( file );

        try
        {
            result.append( "\tCanonical path = " ).append( file.getCanonicalPath() );
        }
        catch( IOException e )
        {
            result.append( "   !!! No Canonical path !!!" );
        }

        result.append( "\tAbsolute path   = " ).append( file.getAbsolutePath() );
        result.append( "\tPath            = " ).append( file.getPath() );
        result.append( "\tName            = " ).append( file.getName() );

        result.append( "\tisFile          = " ).append( file.isFile() );
        result.append( "\tisDir           = " ).append( file.isDirectory() );
        result.append( "\tisTraversable   = " ).append( FILE_SYSTEM_VIEW.isTraversable( file ) );

        result.append( "\tisRoot          = " ).append( FILE_SYSTEM_VIEW.isRoot( file ) );
        result.append( "\tisFileSysRoot   = " ).append( FILE_SYSTEM_VIEW.isFileSystemRoot( file ) );
        result.append( "\tisDrive         = " ).append( FILE_SYSTEM_VIEW.isDrive( file ) );
        result.append( "\tisComputer      = " ).append( FILE_SYSTEM_VIEW.isComputerNode( file ) );
        result.append( "\tisFileSystem    = " ).append( FILE_SYSTEM_VIEW.isFileSystem( file ) );

        result.append( "\texists          = " ).append( file.exists() );
        return result.toString();
    }

    private static String nameFor( File file, boolean useSystemName )
    {
        String result = null;

        // Uses the shell display name when requested, otherwise File.getName for file-system items
        // only. A null or empty result falls back to getFileName of a PathConverter built from the
        // raw path.
        if( useSystemName )
        {
            result = FILE_SYSTEM_VIEW.getSystemDisplayName( file );
        }
        else if( isFileSystem( file ) )
        {
            result = file.getName();
        }

        if( null == result || result.length() <= 0 )
        {
            result = new PathConverter( file.getPath() ).getFileName();
        }
        return result;
    }

    public static File findChild( File parent, String name, boolean useSystemNames )
    {
        File result = null;
        File[] files;

        // A null parent lists the view's top roots, which is where resolveRecursive matches the
        // first path segment.
        if( null == parent )
        {
            files = FILE_SYSTEM_VIEW.getRoots();
        }
        else
        {
            files = parent.listFiles();
        }

        // listFiles() gives null for a plain file or an unreadable directory
        if( null == files )
        {
            return null;
        }

        // The first entry whose name matches through pathEquals wins; later entries with the same
        // name are ignored.
        for( int i = 0; i < files.length; ++i )
        {
            File next = files[ i ];

            String nextName = nameFor( next, useSystemNames );

            if( pathEquals( nextName, name ) )
            {
                result = next;
                break;
            }
        }
        // A matched entry that does not exist is logged as a warning and reported as no match.
        if( null != result && false == result.exists() )
        {
            ErrorLog.log( "File does not exists: " + result, ErrorLog.ErrorLevel.WARNING, true );
            result = null;
        }
        return result;
    }

    public String getPathString()
    {
        return pathString( getFile(), false );
    }

    public static String pathString( File file, boolean useSystemName )
    {
        // Resolving first lets a ShellFolder replace the plain File where one is available.
        file = resolveShell( file );

        String result = file.getPath();

        // Items off the file system, and top roots on Windows, get a path built by walking view
        // parents; ordinary entries keep File.getPath.
        if( false == isFileSystem( file ) || (PlatformUtils.isWindows() && true == isRootFile( file )) )
        {
            result = buildPath( file, useSystemName );
        }
        return result;
    }

    private static String buildPath( File file, boolean useSystemName )
    {
        String result;

        // Recursion stops at an item with no view parent, which contributes only its name: parents
        // A, B, C give A, SEPARATOR, B, SEPARATOR, C. An empty prefix adds no separator, so the
        // path never starts with one.
        File parent = FILE_SYSTEM_VIEW.getParentDirectory( file );

        if( null != parent )
        {
            result = buildPath( parent, useSystemName );

            if( result.length() > 0 )
            {
                result += AbstractPath.SEPARATOR;
            }

            result += nameFor( file, useSystemName );
        }
        else
        {
            result = nameFor( file, useSystemName );
        }
        return result;
    }

    public static PathConverter fromPath( String path )
    {
        // Returns null when no File could be resolved.
        File result = resolveFile( path, false );
        return null != result ? new PathConverter( result ) : null;
    }

    public static File resolveFile( String path, boolean useNames )
    {
        File result = toFile( path );
        // Tries a direct lookup first; only a result that does not exist falls back to
        // segment-by-segment matching, where useNames selects shell display names.
        result = resolveShell( result );

        if( false == result.exists() )
        {
            result = resolveRecursive( path, useNames );
        }
        return result;
    }

    private static File resolveRecursive( String path, boolean useNames )
    {
        File file = toFile( path );

        // Recursion follows getParent until it is null, so the topmost segment is matched against
        // the view's roots.
        String parentName = file.getParent();

        File result;

        if( null != parentName )
        {
            // Each level resolves its parent before matching its own name, so matching runs from
            // the top segment downward.
            File parent = resolveRecursive( parentName, useNames );
            result = findChild( parent, file.getName(), useNames );
        }
        else
        {
            result = findChild( null, file.getName(), useNames );
        }
        return result;
    }

    private static File resolveShell( File file )
    {
        Object result = file;

        // A non-shell file is normalized and swapped for its ShellFolder when the view provides
        // one; FileNotFoundException keeps the normalized file.
        if( false == result instanceof ShellFolder )
        {
            try
            {
                result = normalizeFile( (File) result );

                Object newValue = ShellFolder.getShellFolder( (File) result );

                if( null != newValue )
                {
                    result = newValue;
                }
            }
            catch( FileNotFoundException notFoundE )
            {
                // Ignore. Keep file as is
            }
        }

        return (File) result;
    }

    @Override
    public boolean equals( Object other )
    {
        if( other == this )
        {
            return true;
        }
        else if( other instanceof PathConverter )
        {
            PathConverter o = (PathConverter) other;
            File f2 = o.getFile();
            File f1 = this.getFile();
            // Two ShellFolders compare by their own equals. Otherwise base equality must hold and
            // both must agree on isRoot, so a root and a non-root with the same path text differ.
            if( f1 instanceof ShellFolder && f2 instanceof ShellFolder )
            {
                return f1.equals( f2 );
            }
            boolean result = super.equals( other );
            if( result )
            {
                result = this.isRoot() == o.isRoot();
            }
            return result;
        }
        else
        {
            return super.equals( other );
        }
    }

    public static final String typeDescription( File file )
    {
        String result = null;

        try
        {
            // Only a ShellFolder gets a type description; any other file, or an error, yields an
            // empty string.
            file = resolveShell( file );

            if( file instanceof ShellFolder )
            {
                result = FILE_SYSTEM_VIEW.getSystemTypeDescription( file );
            }
        }
        catch( Throwable error )
        {
            ErrorLog.log( error, ErrorLog.ErrorLevel.ERROR );
        }
        return null != result ? result : "";
    }

    public String getTypeDescription()
    {
        return typeDescription( this.getFile() );
    }

    public static final File toFile( String path )
    {
        // Null is rejected up front; the view decides what kind of File object to create.
        if( null == path )
        {
            throw new NullPointerException( "path" );
        }

        return FILE_SYSTEM_VIEW.createFileObject( path );
    }

    public static final File childFile( String pathParent, String pathSub )
    {
        return childFile( toFile( pathParent ), pathSub );
    }

    public static final File childFile( File parent, String pathSub )
    {
        // The parameter names in these exception messages do not match the arguments; both
        // arguments must be non-null.
        if( null == parent )
        {
            throw new NullPointerException( "pathParent" );
        }
        if( null == pathSub )
        {
            throw new NullPointerException( "pathSub" );
        }

        // The child is normalized so that one naming a file-system root comes back as the view's
        // own object.
        File result = FILE_SYSTEM_VIEW.createFileObject( parent, pathSub );

        return normalizeFile( result );
    }
}
