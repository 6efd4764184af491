/*
 * Fills a RecyclerView of text tiles with device statistics (uptime, free storage, free memory,
 * battery, screen-on time, unlocks, notifications, app opens and network traffic), chosen by each
 * TaggedItem's type from 0 to 8. Binding hands the work to BackgroundExecutor, where the chosen
 * refresh method reads the statistic and compares it with the value kept in the item's tag,
 * returning early when the change is too small. Otherwise it formats the text, sizes its number
 * runs through spanNumbers, posts it to the main thread with showText and stores the new value in
 * the tag, so the tag acts as a per-item cache across binds.
 */
package com.example.xf.negativeonescreen.pro.adapter;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.item.BaseHolder;
import com.example.xf.negativeonescreen.pro.model.TaggedItem;
import com.example.xf.negativeonescreen.pro.service.NosService;
import com.example.xf.negativeonescreen.pro.util.BackgroundExecutor;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;

import java.util.List;

public class StatsAdapter extends RecyclerView.Adapter {
    /**
     * Tiles to show; null counts as empty, and the TaggedItem objects carry the cached values
     * between binds.
     */
    private List<TaggedItem> items;

    public void bindItem(BaseHolder holder, int position) {
        holder.bindPosition(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseHolder) holder, position);
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        return new StatsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.x, parent, false));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    /**
     * 设置item数据
     */
    public void setItems(List<TaggedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * The inflated root view is itself cast to the TextView, so each tile is one block of text.
     */
    class StatsViewHolder extends BaseHolder implements View.OnClickListener {
        private TextView textView;

        public StatsViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
            textView.setOnClickListener(this);
        }

        /**
         * Writes a byte count with one decimal, in GiB above 1 << 30 bytes and in MiB otherwise,
         * with the label two lines below. 1,610,612,736 bytes gives "1.5g"; 524,288,000 bytes
         * gives 500 * 10 = 5000, rounded and divided by 10.0, so "500.0m"; exactly 1 << 30 bytes
         * is not greater and prints "1024.0m".
         */
        private String formatValue(long bytes, String label) {
            StringBuilder sb = new StringBuilder();
            if (bytes > 1 << 30) {
                // g为单位
                sb.append(Math.round (bytes / (float) (1 << 30) * 10) / 10.0);
                sb.append("g");
            } else {
                // m为单位
                sb.append(Math.round (bytes / (float) (1 << 20) * 10) / 10.0);
                sb.append("m");
            }
            sb.append("\n\n").append(label);

            return sb.toString();
        }

        /**
         * Refresh methods run on a background thread, so the text is handed to the main thread
         * before the view is touched.
         */
        private void showText(final SpannableString text) {
            BackgroundExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(text);
                }
            });
        }

        private void refreshUptime(final TaggedItem item) {
            // Redraws at most once a minute: the tag holds the wall-clock time of the last draw,
            // and a missing or non-Long tag forces a draw.
            if (!(item.getTag() instanceof Long)
                    || System.currentTimeMillis() - (Long) item.getTag() > DateUtils.MINUTE_IN_MILLIS) {
                // elapsedRealtime counts milliseconds since boot, including time spent in deep
                // sleep.
                long uptime = SystemClock.elapsedRealtime();
                String text = formatDuration(uptime, "开机时间");
                showText(spanNumbers(text));
                item.setTag(System.currentTimeMillis());
            }
        }

        /**
         * Splits milliseconds into years of 365 days, months of 31 days, days, hours and minutes,
         * each from what the larger units leave, then prints at most the two largest non-zero
         * units. 5,400,000 ms gives 1 hour with 1,800,000 ms left, so 30 minutes and "1时30分";
         * anything under a minute prints "0分".
         */
        private String formatDuration(long duration, String label) {
            StringBuilder sb = new StringBuilder();

            int year = 0;
            int month = 0;
            int day = 0;
            int hor = 0;
            int min = 0;
            if (duration >= 1000l * 3600l * 24l * 365l) {
                year = (int) (duration / (1000l * 3600l * 24l * 365l));
                duration = duration - year * (1000l * 3600l * 24l * 365l);
            }
            if (duration >= 1000l * 3600l * 24l * 31l) {
                month = (int) (duration / (1000l * 3600l * 24l * 31l));
                duration = duration - month * (1000l * 3600l * 24l * 31l);
            }
            if (duration >= 1000l * 3600l * 24l) {
                day = (int) (duration / (1000l * 3600l * 24l));
                duration = duration - day * (1000l * 3600l * 24l);
            }
            if (duration >= 1000l * 3600l) {
                hor = (int) (duration / (1000l * 3600l));
                duration = duration - hor * (1000l * 3600l);
            }
            if (duration >= 1000l * 60l) {
                min = (int) (duration / (1000l * 60l));
            }

            if (year != 0) {
                sb.append(year + "年");
                if (month != 0) {
                    sb.append(month + "月");
                }
            } else if (month != 0) {
                sb.append(month + "月");
                if (day != 0) {
                    if (day > 7) {
                        sb.append(day / 7 + "周");
                    } else {
                        sb.append(day + "天");
                    }
                }
            } else if (day != 0) {
                // Ten days gives week 1 and day 3, so "1周3天"; in the month branch above, days over
                // seven print only whole weeks with no leftover days.
                if (day > 7) {
                    int week = day / 7;
                    sb.append(week + "周");
                    day = day - week * 7;
                    if (day != 0) {
                        sb.append(day + "天");
                    }
                } else {
                    sb.append(day + "天");
                    if (hor != 0) {
                        sb.append(hor + "时");
                    }
                }
            } else if (hor != 0) {
                sb.append(hor + "时");
                if (min >= 1) {
                    sb.append(min + "分");
                }
            } else {
                sb.append(min + "分");
            }

            sb.append("\n\n").append(label);

            return sb.toString();
        }

        private void refreshRomFree(final TaggedItem item) {
            // Free space on the data partition is available blocks times block size, in bytes.
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long romFree = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();

            if (item.getTag() instanceof Long) {
                // 50l << 20 is 52,428,800 bytes, so smaller swings in either direction leave the
                // tile as it is.
                if (Math.abs(romFree - (Long) item.getTag()) <= 50l << 20) {
                    // 可用ROM空间变化不超过50M
                    return;
                }
            }

            String text = formatValue(romFree, "剩余ROM");
            showText(spanNumbers(text));
            item.setTag(romFree);
        }

        private void refreshRamFree(final TaggedItem item) {
            ActivityManager activityManager = (ActivityManager) itemView.getContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            // getMemoryInfo fills availMem in bytes, and the same 50 MiB threshold as free storage
            // applies.
            activityManager.getMemoryInfo(memoryInfo);

            if (item.getTag() instanceof Long) {
                if (Math.abs(memoryInfo.availMem - (Long) item.getTag()) <= 50l << 20) {
                    // 可用RAM空间变化不超过50M
                    return;
                }
            }

            String text = formatValue(memoryInfo.availMem, "剩余RAM");
            showText(spanNumbers(text));
            item.setTag(memoryInfo.availMem);
        }

        private void refreshBattery(final TaggedItem item) {
            BatteryManager batteryManager = (BatteryManager) itemView.getContext()
                    .getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage; any change of it
            // redraws the tile.
            int battery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

            if (item.getTag() instanceof Integer && (Integer) item.getTag() == battery) {
                return;
            }

            showText(spanNumbers(battery + "%\n\n剩余电量"));
            item.setTag(battery);
        }

        private void refreshScreenOnTime(final TaggedItem item) {
            if (!(item.getTag() instanceof Long)
                    || System.currentTimeMillis() - (Long) item.getTag() > DateUtils.MINUTE_IN_MILLIS) {
                UsageStatsManager usageStatsManager = (UsageStatsManager) itemView.getContext()
                        .getSystemService(Context.USAGE_STATS_SERVICE);
                // Wall-clock time of boot, found by subtracting time since boot from now, so the
                // query covers every event since boot.
                long startTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, System.currentTimeMillis());
                UsageEvents.Event event = new UsageEvents.Event();
                long current = SystemClock.elapsedRealtime();
                // 从开机时长中减去每段锁屏的时长
                while (usageEvents.getNextEvent(event)) {
                    if (event.getEventType() == UsageEvents.Event.KEYGUARD_SHOWN) {
                        startTime = event.getTimeStamp();
                    } else if (event.getEventType() == UsageEvents.Event.KEYGUARD_HIDDEN) {
                        current -= event.getTimeStamp() - startTime;
                    }
                }

                showText(spanNumbers(formatDuration(current, "亮屏时间")));
                item.setTag(current);
            }
        }

        private void refreshUnlockCount(final TaggedItem item) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) itemView.getContext()
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            long startTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            UsageEvents usageEvents = usageStatsManager.queryEvents(startTime, System.currentTimeMillis());
            UsageEvents.Event event = new UsageEvents.Event();

            int count = 0;
            while (usageEvents.getNextEvent(event)) {
                // Each KEYGUARD_HIDDEN event since boot counts as one unlock; the tile redraws
                // only when the total differs from the cached one.
                if (event.getEventType() == UsageEvents.Event.KEYGUARD_HIDDEN) {
                    count++;
                }
            }

            if (item.getTag() instanceof Integer && (Integer) item.getTag() == count) {
                return;
            }

            showText(spanNumbers(count + "次\n\n解锁"));
            item.setTag(count);
        }

        private void refreshNotifications(final TaggedItem item) {
            // Read from the accessibility monitor reached through the static NosService.instance,
            // so that field and its accessibilityMonitor must be non-null before this tile
            // refreshes.
            int count = NosService.instance.accessibilityMonitor.notificationCount;

            if (item.getTag() instanceof Integer && (Integer) item.getTag() == count) {
                return;
            }

            showText(spanNumbers(count + "条\n\n收到通知"));
            item.setTag(count);
        }

        private void refreshAppOpens(final TaggedItem item) {
            // Same source and redraw rule as the notification count, using the window change
            // counter.
            int count = NosService.instance.accessibilityMonitor.windowChangeCount;

            if (item.getTag() instanceof Integer && (Integer) item.getTag() == count) {
                return;
            }

            showText(spanNumbers(count + "次\n\n打开应用"));
            item.setTag(count);
        }

        private void refreshTraffic(final TaggedItem item) {
            long traffic = TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes();

            // 1l << 20 is 1,048,576 bytes, so the tile redraws only once traffic has grown by more
            // than that since the value last shown.
            if (item.getTag() instanceof Long) {
                // The difference is not absolute, so a drop in the counter also skips the redraw.
                // Sent and received bytes are counted.
                if ((traffic - (Long) item.getTag()) <= 1l << 20) {
                    // 流量增加不超过1M
                    return;
                }
            }

            String text = formatValue(traffic, "已用流量");
            showText(spanNumbers(text));
            item.setTag(traffic);
        }

        /**
         * Marks each run of digits and dots with an absolute size of 13 sp converted to pixels,
         * leaving other characters at the view's own size. For "85%\n\n剩余电量" only indices 0 to 2
         * are spanned; for "1周3天" the runs "1" and "3" get separate spans.
         */
        private SpannableString spanNumbers(String source) {
            SpannableString spannableString = new SpannableString(source);
            int textSize = (int) CommonUtils.spToPx(13);

            int start = 0;
            int end = 0;

            while (start < source.length()) {
                // Skips to the next digit or dot; if none remain, start reaches the end, end
                // equals start and no span is added.
                while (start < source.length() && source.charAt(start) != '.' &&
                        !(source.charAt(start) >= '0' && source.charAt(start) <= '9')) {
                    start++;
                }

                end = start;
                while (end < source.length() && (source.charAt(end) == '.' ||
                        (source.charAt(end) >= '0' && source.charAt(end) <= '9'))) {
                    end++;
                }

                if (start != end) {
                    spannableString.setSpan(new AbsoluteSizeSpan(textSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // start moves past the run just spanned, so each pass of the outer loop either
                // advances or ends at the string's end.
                start = end;
            }

            return spannableString;
        }

        @Override
        public void bindPosition(final int position) {
            // Statistics are read on a background thread, and each refresh posts its text back
            // through showText. The item is taken at bind time, so a list replaced before the
            // task runs does not change which tile it reads.
            final TaggedItem item = items.get(position);
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The item type selects the statistic; any other type leaves the tile's text
                    // unchanged.
                    switch (item.getType()) {
                        case 0:
                            refreshUptime(item);
                            break;
                        case 1:
                            refreshRomFree(item);
                            break;
                        case 2:
                            refreshRamFree(item);
                            break;
                        case 3:
                            refreshBattery(item);
                            break;
                        case 4:
                            refreshScreenOnTime(item);
                            break;
                        case 5:
                            refreshUnlockCount(item);
                            break;
                        case 6:
                            refreshNotifications(item);
                            break;
                        case 7:
                            refreshAppOpens(item);
                            break;
                        case 8:
                            refreshTraffic(item);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
        }
    }
}
