package com.zallavan.livedramb.m3u.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses an #EXTM3U playlist: each #EXTINF line (with its tvg-logo, group-title and user agent
 * attributes and the name after the last comma), the #EXTGRP and #EXTVLCOPT lines that follow it,
 * and the stream URL line that ends the entry. Kodi-style "url|User-Agent=..&Referer=.." suffixes
 * are split off the URL.
 */
public class M3uParser
{
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

	public ArrayList<M3uEntry> parse(String playlist) throws IOException
	{
		ArrayList<M3uEntry> entries = new ArrayList<>();
		BufferedReader reader = new BufferedReader(new StringReader(playlist));
		M3uEntry entry = null;
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (line.startsWith("#EXTINF:"))
			{
				entry = new M3uEntry();
				Matcher matcher = ATTRIBUTE.matcher(line);
				while (matcher.find())
					entry.setAttribute(matcher.group(1).toLowerCase(), matcher.group(2).trim());
				// the title follows the first comma after the attributes, and may hold commas itself
				int comma = line.indexOf(',', Math.max(line.lastIndexOf('"'), 0));
				String title = comma >= 0 ? line.substring(comma + 1).trim() : "";
				if (!title.isEmpty()) entry.name = title;
			}
			else if (entry != null && line.startsWith("#EXTGRP:"))
			{
				entry.addGroup(line.substring(8).trim());
			}
			else if (entry != null && line.startsWith("#EXTVLCOPT:"))
			{
				String option = line.substring(11).trim();
				int equals = option.indexOf('=');
				if (equals > 0)
					entry.setAttribute(option.substring(0, equals).trim().toLowerCase(), option.substring(equals + 1).trim());
			}
			else if (entry != null && !line.isEmpty() && !line.startsWith("#"))
			{
				int pipe = line.indexOf('|');
				entry.url = pipe < 0 ? line : line.substring(0, pipe);
				if (pipe >= 0)
				{
					for (String header : line.substring(pipe + 1).split("&"))
					{
						int equals = header.indexOf('=');
						if (equals > 0)
							entry.setAttribute(header.substring(0, equals).trim().toLowerCase(), header.substring(equals + 1).trim());
					}
				}
				entries.add(entry);
				entry = null;
			}
		}
		return entries;
	}

	/**
	 * One channel of the playlist; up to three group names (group-title split on ";", then #EXTGRP).
	 */
	public static class M3uEntry
	{
		private String name;
		private String imageUrl;
		private final ArrayList<String> groups = new ArrayList<>();
		private String url;
		private String agent;
		private String header;

		void setAttribute(String key, String value)
		{
			switch (key)
			{
				case "tvg-logo":
					imageUrl = value;
					break;
				case "group-title":
					for (String group : value.split(";"))
						addGroup(group.trim());
					break;
				case "tvg-name":
					if (name == null) name = value;
					break;
				case "user-agent":
				case "http-user-agent":
					agent = value;
					break;
				case "referer":
				case "referrer":
				case "http-referer":
				case "http-referrer":
					header = value;
					break;
			}
		}

		void addGroup(String group)
		{
			if (!group.isEmpty() && !groups.contains(group)) groups.add(group);
		}

		private String group(int index)
		{
			return index < groups.size() ? groups.get(index) : null;
		}

		public String getName()
		{
			return name;
		}

		public String getImageUrl()
		{
			return imageUrl;
		}

		public String getGroupOne()
		{
			return group(0);
		}

		public String getGroupTwo()
		{
			return group(1);
		}

		public String getGroupThree()
		{
			return group(2);
		}

		public String getUrl()
		{
			return url;
		}

		public String getAgent()
		{
			return agent;
		}

		public String getHeader()
		{
			return header;
		}
	}
}
