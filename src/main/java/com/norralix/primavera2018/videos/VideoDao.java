package com.norralix.primavera2018.videos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface VideoDao {

    /**
     * A video whose id already exists overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<Video> videos);

    @Query("DELETE FROM video_table WHERE event == :event")
    void deleteAllEvent(int event);

    @Query("SELECT * from video_table WHERE event == :event ORDER BY `order`")
    LiveData<List<Video>> getAllEvent(int event);
}
