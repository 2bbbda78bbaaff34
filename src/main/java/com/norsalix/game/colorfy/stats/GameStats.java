/*
 * Keeps statistics for the whole process in static fields. These are counters for rounds and
 * pictures, a list of pending event maps that asks for a batch log at 20 entries, and the name of
 * the last picture, used to log transitions between pictures. trackLevelEvent counts pictures
 * shown by level-up and by login separately. On every tenth of either kind it writes to the
 * autopilot cache and restarts that count. Nothing is synchronized, and the state lasts until it
 * is reset or the process ends.
 */
package com.norsalix.game.colorfy.stats;

import com.norsalix.game.colorfy.framework.analytics.EventLogger;
import com.norsalix.game.colorfy.framework.autopilot.AutopilotCache;
import com.norsalix.game.colorfy.framework.autopilot.TopicKeys;
import com.norsalix.game.colorfy.framework.utils.AnalyticsLogger;
import com.norsalix.game.colorfy.model.PictureStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GameStats
{
	private static String lastPictureName;
	private static List<Map<String,String>> events = new ArrayList<>();
	private static int roundCount = 0;
	private static int pictureCount = 0;
	private static int levelUpCount = 0;
	private static int loginCount = 0;

	public static void incrementRoundCount()
	{
		roundCount++;
	}

	public static int getRoundCount()
	{
		return roundCount;
	}

	public static void incrementPictureCount()
	{
		pictureCount++;
	}

	public static int getPictureCount()
	{
		return pictureCount;
	}

	public static void resetPictureCount()
	{
		pictureCount = 0;
	}

	/**
	 * Returns the live list rather than a copy, so callers see and can change the pending events.
	 */
	public static List<Map<String,String>> getEvents()
	{
		return events;
	}

	public static void addEvent(Map<String,String> event)
	{
		events.add(event);
		// The list is not cleared here. Each add while the size is 20 or more asks for a batch log
		// again, until clearEvents empties the list.
		if (events.size() >= 20)
		{
			EventLogger.logPictureShowBatch();
		}
	}

	public static void clearEvents()
	{
		events.clear();
	}

	public static void setPictureName(String name)
	{
		// The conversion from the previous name to the new one is logged only when an app context
		// exists, but lastPictureName is updated either way. On the first call the previous name
		// passed is null.
		if (com.tormerio.app.framework.AppContext.getContext() != null)
		{
			EventLogger.logPageConversion(name, lastPictureName);
			AnalyticsLogger.logConversion(name, lastPictureName);
		}
		lastPictureName = name;
	}

	public static void trackLevelEvent(PictureStatus status)
	{
		if(status != null)
		{
			// A null status is ignored, and a status of any other trigger type changes no counter.
			if(status.getPictureType().equals(PictureStatus.TriggerType.LEVEL_UP))
			{
				levelUpCount++;
				// For example, the tenth LEVEL_UP status writes 10 under the level-up topic and
				// resets the counter, so the next write comes on the twentieth.
				if (levelUpCount >= 10)
				{
					AutopilotCache.getInstance().setDouble(TopicKeys.levelUpTopic, "picture_show", 10, AutopilotCache.CachePolicy.LifeTime);
					levelUpCount = 0;
				}
			}
			else if(status.getPictureType().equals(PictureStatus.TriggerType.LOGIN))
			{
				loginCount++;
				if (loginCount >= 10)
				{
					AutopilotCache.getInstance().setDouble(TopicKeys.loginTopic, "picture_show", 10, AutopilotCache.CachePolicy.LifeTime);
					loginCount = 0;
				}
			}
		}
	}
}
