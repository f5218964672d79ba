package com.qnext.spellchecker;

/**
 * Stand-in for the host client: a suggested word and its distance from the word checked; ordered
 * by distance, then by word.
 */
public class WordMatchData implements Comparable<WordMatchData>
{
    public final String word;
    public final int distance;

    public WordMatchData(String word, int distance)
    {
        this.word = word;
        this.distance = distance;
    }

    public int compareTo(WordMatchData o)
    {
        return distance != o.distance ? Integer.compare(distance, o.distance) : word.compareTo(o.word);
    }

    @Override
    public String toString()
    {
        return word;
    }
}
