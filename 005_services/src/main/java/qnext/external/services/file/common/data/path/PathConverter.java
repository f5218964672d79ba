package qnext.external.services.file.common.data.path;

/**
 * Converts the paths of the shared tree to local paths (see PathMap).
 */
public interface PathConverter extends PathMapper {
}
