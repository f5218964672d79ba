/*
 * Declares the container file types this package recognises (ASF, WMA, MP4, M4A, AAC and 3GP) as
 * AudioFileFormat.Type constants. Once, when the class loads, it gathers their extensions into a
 * read-only set and an encoded list string. The private constructor keeps these six constants the
 * only instances.
 */
package qnext.external.services.ext.audiocodecs.sampled.container;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioFileFormat.Type;

import qnext.external.services.ext.audiocodecs.sampled.formats.common.ExtensionListEncoder;

public class ContainerFormat extends Type {

	private ContainerFormat(String name, String extension) {
		super(name, extension);
	}

	public static final Type asfType = new ContainerFormat("ASF", "asf");
	public static final Type wmaType = new ContainerFormat("WMA", "wma");
	
	public static final Type mp4Type = new ContainerFormat("MP4", "mp4");
	public static final Type m4aType = new ContainerFormat("M4A", "m4a");
	public static final Type aacType = new ContainerFormat("AAC", "aac");
	
	public static final Type threeGpType = new ContainerFormat("3GP", "3gp");
	
	private final static Set extensions;
	private final static String extensionList;

	static {
		// This block runs after the constants above because static initialisers execute in textual
		// order; placed before them, each constant would still be null here.
		Set set = new HashSet();
		set.add(asfType.getExtension());
		set.add(wmaType.getExtension());
		set.add(mp4Type.getExtension());
		set.add(m4aType.getExtension());
		set.add(aacType.getExtension());
		set.add(threeGpType.getExtension());
		extensions = Collections.unmodifiableSet(set);
		extensionList = ExtensionListEncoder.encode(extensions);
	}

	public static String getExtensionList() {
		return extensionList;
	}

	public static Collection getExtensions() {
		return extensions;
	}
}
