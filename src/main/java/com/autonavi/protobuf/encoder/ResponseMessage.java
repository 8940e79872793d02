/*
 * Message tree whose writeTo methods write fields into a ProtoWriter2 under fixed field numbers.
 * The top-level message writes info, then each step, point and segment entry in list order as
 * repeated fields 2 to 4, then header, extras, details, and finally the raw payload as field 15.
 * Every nested writeTo skips defaults: zero numbers, null messages, and strings or byte arrays
 * that ValueUtil.isNotEmpty rejects are not written. The list named points holds Segment objects
 * and the list named segments holds Route objects.
 */
package com.autonavi.protobuf.encoder;

import com.autonavi.location.sdk.core.common.util.ValueUtil;
import com.autonavi.protocol.map.ProtoMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Field numbers 1 to 7 and 15 define the written layout; renumbering any of them changes the
 * output the decoding side must match.
 */
public class ResponseMessage extends ProtoMessage {

	public Info info;
	/**
	 * These lists start empty rather than null, so writeTo can take their size directly; assigning
	 * null to one makes writeTo throw.
	 */
	public List<Step> steps = new ArrayList<Step>();
	public List<Segment> points = new ArrayList<Segment>();
	public List<Route> segments = new ArrayList<Route>();
	public Header header;
	public Extras extras;
	public TextFields details;
	/**
	 * Starts as an empty array, which writeTo skips, so field 15 is written only after bytes are
	 * assigned.
	 */
	public byte[] payload = new byte[0];

	@Override
	public void writeTo(ProtoWriter2 out) {
		if (info != null)
			out.writeMessage(1, info);
		// The size is read once before the loop; each element is written as its own field 2 entry,
		// so three steps give three field 2 records in list order.
		int stepsSize = steps.size();
		for (int i = 0; i < stepsSize; ++i)
			out.writeMessage(2, steps.get(i));

		int pointsSize = points.size();
		for (int i = 0; i < pointsSize; ++i)
			out.writeMessage(3, points.get(i));

		int segmentsSize = segments.size();
		for (int i = 0; i < segmentsSize; ++i)
			out.writeMessage(4, segments.get(i));
		if (header != null)
			out.writeMessage(5, header);
		if (extras != null)
			out.writeMessage(6, extras);
		if (details != null)
			out.writeMessage(7, details);
		// Written last, as field 15, after every other field.
		if (ValueUtil.isNotEmpty(payload))
			out.writeBytes(15, payload);
	}

	/**
	 * Five counters written as int32 fields 1 to 5, each omitted when zero; a Step embeds one as
	 * field 10.
	 */
	public static class Summary extends ProtoMessage {
		public int distance;

		public int duration;

		public int tolls;

		public int lights;

		public int traffic;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (distance != 0)
				out.writeInt32(1, distance);
			if (duration != 0)
				out.writeInt32(2, duration);
			if (tolls != 0)
				out.writeInt32(3, tolls);
			if (lights != 0)
				out.writeInt32(4, lights);
			if (traffic != 0)
				out.writeInt32(5, traffic);
		}
	}

	/**
	 * Same five-field int32 layout as Summary under other names; Extras uses it for both its
	 * metrics and summaries lists.
	 */
	public static class Metrics extends ProtoMessage {
		public int count;

		public int total;

		public int average;

		public int peak;

		public int minimum;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (count != 0)
				out.writeInt32(1, count);
			if (total != 0)
				out.writeInt32(2, total);
			if (average != 0)
				out.writeInt32(3, average);
			if (peak != 0)
				out.writeInt32(4, peak);
			if (minimum != 0)
				out.writeInt32(5, minimum);
		}
	}

	/**
	 * Thirteen optional strings written as fields 1 to 13 in declaration order, each only when
	 * ValueUtil.isNotEmpty accepts it.
	 */
	public static class TextFields extends ProtoMessage {
		public String title;

		public String subtitle;

		public String author;

		public String source;

		public String url;

		public String icon;

		public String color;

		public String category;

		public String keywords;

		public String locale;

		public String zone;

		public String note;

		public String tag;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (ValueUtil.isNotEmpty(title))
				out.writeString(1, title);
			if (ValueUtil.isNotEmpty(subtitle))
				out.writeString(2, subtitle);
			if (ValueUtil.isNotEmpty(author))
				out.writeString(3, author);
			if (ValueUtil.isNotEmpty(source))
				out.writeString(4, source);
			if (ValueUtil.isNotEmpty(url))
				out.writeString(5, url);
			if (ValueUtil.isNotEmpty(icon))
				out.writeString(6, icon);
			if (ValueUtil.isNotEmpty(color))
				out.writeString(7, color);
			if (ValueUtil.isNotEmpty(category))
				out.writeString(8, category);
			if (ValueUtil.isNotEmpty(keywords))
				out.writeString(9, keywords);
			if (ValueUtil.isNotEmpty(locale))
				out.writeString(10, locale);
			if (ValueUtil.isNotEmpty(zone))
				out.writeString(11, zone);
			if (ValueUtil.isNotEmpty(note))
				out.writeString(12, note);
			if (ValueUtil.isNotEmpty(tag))
				out.writeString(13, tag);
		}
	}

	/**
	 * The three byte arrays start empty and are written only when non-empty. metrics and summaries
	 * both hold Metrics objects and are told apart only by field numbers 5 and 6.
	 */
	public static class Extras extends ProtoMessage {
		public byte[] token = new byte[0];

		public byte[] nonce = new byte[0];

		public byte[] checksum = new byte[0];

		public List<Step> steps = new ArrayList<Step>();

		public List<Metrics> metrics = new ArrayList<Metrics>();

		public List<Metrics> summaries = new ArrayList<Metrics>();

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (ValueUtil.isNotEmpty(token))
				out.writeBytes(1, token);
			if (ValueUtil.isNotEmpty(nonce))
				out.writeBytes(2, nonce);
			if (ValueUtil.isNotEmpty(checksum))
				out.writeBytes(3, checksum);
			int stepsSize = steps.size();
			for (int i = 0; i < stepsSize; ++i)
				out.writeMessage(4, steps.get(i));
			int metricsSize = metrics.size();
			for (int i = 0; i < metricsSize; ++i)
				out.writeMessage(5, metrics.get(i));
			int summariesSize = summaries.size();
			for (int i = 0; i < summariesSize; ++i)
				out.writeMessage(6, summaries.get(i));
		}
	}

	/**
	 * Four int32 fields, each omitted when zero.
	 */
	public static class Header extends ProtoMessage {
		public int version;

		public int type;

		public int flags;

		public int length;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (version != 0)
				out.writeInt32(1, version);
			if (type != 0)
				out.writeInt32(2, type);
			if (flags != 0)
				out.writeInt32(3, flags);
			if (length != 0)
				out.writeInt32(4, length);
		}
	}

	/**
	 * id is written as a 64-bit field, and offset uses writeSInt32 while the other ints use
	 * writeInt32; each field must keep its writer so the decoding side reads it correctly.
	 */
	public static class Route extends ProtoMessage {
		public long id;

		public byte[] geometry;

		public int startIndex;

		public int endIndex;

		public int offset;

		public int lengthMeters;

		public int durationSeconds;

		public String name;

		public int speedLimit;

		public int lanes;

		public int flags;

		public int priority;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (id != 0)
				out.writeInt64(1, id);
			if (ValueUtil.isNotEmpty(geometry))
				out.writeBytes(2, geometry);
			if (startIndex != 0)
				out.writeInt32(3, startIndex);
			if (endIndex != 0)
				out.writeInt32(4, endIndex);
			if (offset != 0)
				out.writeSInt32(5, offset);
			if (lengthMeters != 0)
				out.writeInt32(6, lengthMeters);
			if (durationSeconds != 0)
				out.writeInt32(7, durationSeconds);
			if (ValueUtil.isNotEmpty(name))
				out.writeString(8, name);
			if (speedLimit != 0)
				out.writeInt32(9, speedLimit);
			if (lanes != 0)
				out.writeInt32(10, lanes);
			if (flags != 0)
				out.writeInt32(11, flags);
			if (priority != 0)
				out.writeInt32(12, priority);
		}
	}

	/**
	 * flags jumps to field 15, as in Step, leaving 6 to 14 unused in this message.
	 */
	public static class Segment extends ProtoMessage {
		public long id;

		public int offset;

		public String name;

		public int start;

		public int end;

		public int flags;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (id != 0)
				out.writeInt64(1, id);
			if (offset != 0)
				out.writeSInt32(2, offset);
			if (ValueUtil.isNotEmpty(name))
				out.writeString(3, name);
			if (start != 0)
				out.writeInt32(4, start);
			if (end != 0)
				out.writeInt32(5, end);
			if (flags != 0)
				out.writeInt32(15, flags);
		}
	}

	public static class Step extends ProtoMessage {
		public int action;

		public int turn;

		public int direction;

		public long distance;

		public int duration;

		public int roadClass;

		public int lanes;

		public int toll;

		public int traffic;

		public ResponseMessage.Summary summary;

		public int flags;

		@Override
		public void writeTo(ProtoWriter2 out) {
			// An action, turn or direction equal to Integer.MAX_VALUE is written as 0xFFFF
			// (65535); any other nonzero value passes through unchanged, and zero is not written
			// at all.
			if (action != 0)
				out.writeInt32(1, action == Integer.MAX_VALUE ? 0xFFFF : action);
			if (turn != 0)
				out.writeInt32(2, turn == Integer.MAX_VALUE ? 0xFFFF : turn);
			if (direction != 0)
				out.writeInt32(3, direction == Integer.MAX_VALUE ? 0xFFFF : direction);
			// distance is a long and goes out as int64, while duration uses writeSInt32 unlike the
			// other int fields.
			if (distance != 0)
				out.writeInt64(4, distance);
			if (duration != 0)
				out.writeSInt32(5, duration);
			if (roadClass != 0)
				out.writeInt32(6, roadClass);
			if (lanes != 0)
				out.writeInt32(7, lanes);
			if (toll != 0)
				out.writeInt32(8, toll);
			if (traffic != 0)
				out.writeInt32(9, traffic);
			if (summary != null)
				out.writeMessage(10, summary);
			if (flags != 0)
				out.writeInt32(15, flags);
		}

	}

	/**
	 * Ten numeric fields in 1 to 10, with timestamp and expires written as int64, then five
	 * strings in 11 to 15; each is omitted when zero or empty.
	 */
	public static class Info extends ProtoMessage {
		public int type;

		public int version;

		public int code;

		public long timestamp;

		public long expires;

		public int flags;

		public int width;

		public int height;

		public int scale;

		public int level;

		public String provider;

		public String region;

		public String language;

		public String copyright;

		public String attribution;

		@Override
		public void writeTo(ProtoWriter2 out) {
			if (type != 0)
				out.writeInt32(1, type);
			if (version != 0)
				out.writeInt32(2, version);
			if (code != 0)
				out.writeInt32(3, code);
			if (timestamp != 0)
				out.writeInt64(4, timestamp);
			if (expires != 0)
				out.writeInt64(5, expires);
			if (flags != 0)
				out.writeInt32(6, flags);
			if (width != 0)
				out.writeInt32(7, width);
			if (height != 0)
				out.writeInt32(8, height);
			if (scale != 0)
				out.writeInt32(9, scale);
			if (level != 0)
				out.writeInt32(10, level);
			if (ValueUtil.isNotEmpty(provider))
				out.writeString(11, provider);
			if (ValueUtil.isNotEmpty(region))
				out.writeString(12, region);
			if (ValueUtil.isNotEmpty(language))
				out.writeString(13, language);
			if (ValueUtil.isNotEmpty(copyright))
				out.writeString(14, copyright);
			if (ValueUtil.isNotEmpty(attribution))
				out.writeString(15, attribution);
		}
	}
}
