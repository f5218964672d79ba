package com.qnext.spellchecker;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * Stand-in for the host client: a spell checker over a word list (the resource words.txt beside this
 * class, one word a line).
 */
public class SpellChecker
{
    private final Dictionary dictionary = new Dictionary();

    /** Reads the word list; a missing list leaves the dictionary empty. */
    public SpellChecker()
    {
        InputStream in = SpellChecker.class.getResourceAsStream("words.txt");
        if (in == null)
            return;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            for (String w; (w = r.readLine()) != null;)
                if (!w.trim().isEmpty())
                    dictionary.words.add(w.trim());
        }
        catch (IOException e)
        {
            // an unreadable list leaves the words read so far
        }
    }

    public Dictionary getDictionary()
    {
        return dictionary;
    }

    /** The words within two edits of the word, nearest first; the word alone when it is known. */
    public SortedSet<WordMatchData> getSpellingSuggestions(String word)
    {
        SortedSet<WordMatchData> set = new TreeSet<>();
        String known = dictionary.contains(word, false, false, false, true, false, true);
        if (known.length() > 0)
            set.add(new WordMatchData(known, 0));
        else
            for (String w : dictionary.words)
            {
                int d = Math.abs(w.length() - word.length()) > 2 ? 3 : distance(word.toLowerCase(), w.toLowerCase());
                if (d <= 2)
                    set.add(new WordMatchData(w, d));
            }
        return set;
    }

    private static int distance(String a, String b)
    {
        int[] prev = new int[b.length() + 1], cur = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            prev[j] = j;
        for (int i = 1; i <= a.length(); i++)
        {
            cur[0] = i;
            for (int j = 1; j <= b.length(); j++)
                cur[j] = Math.min(Math.min(cur[j - 1], prev[j]) + 1, prev[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
            int[] t = prev;
            prev = cur;
            cur = t;
        }
        return prev[b.length()];
    }

    /** The word list. */
    public static class Dictionary
    {
        final Set<String> words = new TreeSet<>();

        /** The listed form of the word (as written, else in lower case), or "" when it is not listed. */
        public String contains(String word, boolean a, boolean b, boolean c, boolean d, boolean e, boolean f)
        {
            return words.contains(word) ? word : words.contains(word.toLowerCase()) ? word.toLowerCase() : "";
        }
    }
}
