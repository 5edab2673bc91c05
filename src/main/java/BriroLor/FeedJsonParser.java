package BriroLor;

import java.util.Vector;

import belvomex.RSBException;

public class FeedJsonParser
{
	private static String METADATA_KEY = "__metadata";
	private static final long EPOCH_TICKS = 621355968000000000L;
	private static String DATE_PREFIX = "/Date(";

	public FeedJsonParser()
	{
	}

	private void writeFields(FeedInfo rowReader, JsonNode node) throws RSBException
	{
		// node should have children fields
		Vector children = node.getChildren();
		// Only leaf children become fields. Nested objects are skipped, and so is the metadata
		// key, whatever its case.
		for(int x = 0; x < children.size(); x++)
		{
			JsonNode childNode = (JsonNode) children.elementAt(x);
			String name = childNode.getName();

			if(name.equalsIgnoreCase(METADATA_KEY))
				continue;

			if(childNode.getChildCount() <= 0)
			{
				rowReader.setValue(name, parseJsonDate(childNode.getValue()));
			}
		}
	}

	public void parseFeed(FeedInfo rowReader, String data) throws RSBException
	{
		try
		{
			JsonReader jsonParser = new JsonReader(null, new Object());
			jsonParser.setBuildTree(true);
			jsonParser.parse(data);
			JsonNode root = jsonParser.getNode("/");

			String rootName = root.getName();

			// if we've got a root, start looping through elements
			if(rootName.equalsIgnoreCase("json"))
			{
				writeFields(rowReader, root);
			}

		}
		catch(Exception se)
		{
			// Any parse failure, including a missing root, becomes a single generic RSBException,
			// and the cause is dropped.
			throw new RSBException("rsb:feed_parser", "BelvoMex feed parser could not parse an item in the feed.");
		}
	}


	/**
	 * Strips surrounding quotes and converts a /Date(...) value to a date string.
	 */
	private static String parseJsonDate(String dateString)
	{
		// A null input is returned as null.
		String preParsed = dateString;

		if(preParsed != null)
		{
			if(preParsed.length() > 1)
			{
				char chFirst = preParsed.charAt(0);
				char chLast = preParsed.charAt(preParsed.length() - 1);

				if(chFirst == '"' && chLast == '"')
				{
					// remove the quotes
					preParsed = preParsed.substring(1, preParsed.length() - 1);
				}
			}

			int datePrefixIndex = preParsed.indexOf(DATE_PREFIX);
			if(datePrefixIndex > -1)
			{
				// The search starts from the string's beginning, not from the prefix, so an
				// earlier ")" stops the conversion and the value is returned as it stands.
				int endDateIndex = preParsed.indexOf(")");
				if(endDateIndex > datePrefixIndex)
				{
					String ticksAsString = preParsed.substring(datePrefixIndex + DATE_PREFIX.length(), endDateIndex);
					// Millisecond ticks are scaled by 10000 into 100-ns ticks and added to
					// EPOCH_TICKS. For example, /Date(1000)/ adds 10000000. If the number does not
					// parse, the value is returned as it stands.
					long ticks = EPOCH_TICKS;

					try
					{
						long ticksToAdd = StringBytes.toLong(ticksAsString) * 10000L;
						ticks += ticksToAdd;
					}
					catch(Exception e)
					{
						return preParsed;
					}

					Parser dt = new Parser(ticks);

					return dt.toString();

				}
			}
		}

		return preParsed;
	}
}
