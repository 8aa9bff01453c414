// Stand-in for the Android support library's NotificationCompat (served by no registry here):
// hands on to android.app.Notification.Builder and Notification.BigPictureStyle.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat
{
    public static class Builder
    {
        private final Notification.Builder builder;

        /**
         * Takes no channel id, unlike the support library's two-argument constructor.
         */
        public Builder(Context context)
        {
            builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon)
        {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel)
        {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setDefaults(int defaults)
        {
            builder.setDefaults(defaults);
            return this;
        }

        public Builder setContent(RemoteViews views)
        {
            builder.setContent(views);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent)
        {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setPriority(int priority)
        {
            builder.setPriority(priority);
            return this;
        }

        public Builder setVisibility(int visibility)
        {
            builder.setVisibility(visibility);
            return this;
        }

        /**
         * Accepts only BigPictureStyle; the support library's setStyle takes any
         * NotificationCompat.Style.
         */
        public Builder setStyle(BigPictureStyle style)
        {
            builder.setStyle(style.style);
            return this;
        }

        public Notification build()
        {
            return builder.build();
        }
    }

    public static class BigPictureStyle
    {
        private final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

        public BigPictureStyle bigPicture(Bitmap bitmap)
        {
            style.bigPicture(bitmap);
            return this;
        }
    }
}
