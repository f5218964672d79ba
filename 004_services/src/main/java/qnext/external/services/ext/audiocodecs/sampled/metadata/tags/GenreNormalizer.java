package qnext.external.services.ext.audiocodecs.sampled.metadata.tags;

/**
 * The ID3 genre table, and the turning of an ID3 genre value ("(17)", "17", "(17)Rock") into the
 * genre name.
 */
public final class GenreNormalizer
{
	/** ID3v1 genres by number, with the Winamp extensions */
	public static final String[] GENRES = {
		"Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz",
		"Metal", "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno",
		"Industrial", "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno",
		"Ambient", "Trip-Hop", "Vocal", "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental",
		"Acid", "House", "Game", "Sound Clip", "Gospel", "Noise", "AlternRock", "Bass", "Soul",
		"Punk", "Space", "Meditative", "Instrumental Pop", "Instrumental Rock", "Ethnic", "Gothic",
		"Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk", "Eurodance", "Dream",
		"Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk",
		"Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes",
		"Trailer", "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical",
		"Rock & Roll", "Hard Rock", "Folk", "Folk-Rock", "National Folk", "Swing", "Fast Fusion",
		"Bebob", "Latin", "Revival", "Celtic", "Bluegrass", "Avantgarde", "Gothic Rock",
		"Progressive Rock", "Psychedelic Rock", "Symphonic Rock", "Slow Rock", "Big Band", "Chorus",
		"Easy Listening", "Acoustic", "Humour", "Speech", "Chanson", "Opera", "Chamber Music",
		"Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire", "Slow Jam", "Club",
		"Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle", "Duet",
		"Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall",
	};

	private GenreNormalizer()
	{
	}

	/**
	 * @return the genre name of the value: the table name of a number in parentheses or alone,
	 * else the text after the parentheses, else the value itself; null for an empty value
	 */
	public static String normalize(String value)
	{
		if (null == value) {
			return null;
		}
		// A value of blanks only also gives null.
		String text = value.trim();
		if (text.length() == 0) {
			return null;
		}
		String number = text;
		String rest = "";
		// Only a leading parenthesis is split: "(17)Rock" gives the number "17" and the rest
		// "Rock".
		if (text.startsWith("(")) {
			int close = text.indexOf(')');
			// Without a ')', the whole text stays as the number, fails to parse and is returned as
			// it is.
			if (close > 0) {
				number = text.substring(1, close);
				rest = text.substring(close + 1).trim();
			}
		}
		try {
			int index = Integer.parseInt(number);
			// An out-of-range number such as "(200)Foo" falls through to "Foo". A bare "200" is
			// returned as it is.
			if (index >= 0 && index < GENRES.length) {
				return GENRES[index];
			}
		} catch (NumberFormatException e) {
			// Non-numeric text is returned trimmed, parentheses included. "(Rock)Pop" stays
			// "(Rock)Pop", not "Pop".
			return text;
		}
		return (rest.length() > 0) ? rest : text;
	}
}
