package torvedor.psalms;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders names as a reader would: runs of digits compare by value, everything else by character,
 * so "7_2" comes before "12" and "100" before "119a".
 */
public class NaturalOrderComparator implements Comparator<String>
{
	@Override
	public int compare(String a, String b)
	{
		int i = 0;
		int j = 0;

		while (i < a.length() && j < b.length())
		{
			if (Character.isDigit(a.charAt(i)) && Character.isDigit(b.charAt(j)))
			{
				final int startA = i;
				final int startB = j;
				while (i < a.length() && Character.isDigit(a.charAt(i))) i++;
				while (j < b.length() && Character.isDigit(b.charAt(j))) j++;

				final int byValue = new BigInteger(a.substring(startA, i)).compareTo(new BigInteger(b.substring(startB, j)));
				if (byValue != 0)
				{
					return byValue;
				}
			}
			else
			{
				if (a.charAt(i) != b.charAt(j))
				{
					return a.charAt(i) - b.charAt(j);
				}
				i++;
				j++;
			}
		}

		// One name is a prefix of the other: the shorter rest comes first.
		return (a.length() - i) - (b.length() - j);
	}
}
