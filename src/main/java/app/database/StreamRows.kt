/*
 * Defines the stream column layout that the stream, favourite, playlist, recent-watch and
 * back-drop tables share, and converts between StreamDataModel and rows. streamValues writes every
 * column, including EXTRA_COLUMNS, which callers strip for table_back_drop. readStream tolerates
 * missing columns so one reader serves every table, and Cursor.streams() runs it over a whole
 * query.
 */
package app.database

import android.content.ContentValues
import android.database.Cursor
import com.velbevel.devplayer.models.StreamDataModel

/** Stream columns, as in the table_back_drop DDL of DropBackDropTable. */
const val STREAM_COLUMNS = "num TEXT,userid TEXT,name TEXT,stream_type TEXT,stream_id TEXT,series_id TEXT," +
    "last_modified TEXT,stream_icon TEXT,added TEXT,category_id TEXT,category_name TEXT,container_extension TEXT," +
    "plot TEXT,casts TEXT,director TEXT,genre TEXT,releaseDate TEXT,rating TEXT,rating_based_star TEXT," +
    "youtube_trailer TEXT,actors TEXT,cover TEXT,cover_big TEXT,movie_image TEXT,backdrop_path TEXT," +
    "description TEXT,epg_channel_id TEXT,tv_archive TEXT,duration TEXT"

/** Columns the back-drop table lacks. */
val EXTRA_COLUMNS = listOf("watchtime", "playlist_category_id", "url", "episode_id", "season_number")

/** Stream tables other than table_back_drop. */
val FULL_STREAM_TABLE = "id INTEGER PRIMARY KEY,$STREAM_COLUMNS" + EXTRA_COLUMNS.joinToString("") { ",$it TEXT" }

/**
 * userid comes from the caller rather than the model, so the caller decides which profile owns the
 * row.
 */
fun streamValues(m: StreamDataModel, userId: String) = ContentValues().apply {
    put("num", m.num.toString())
    put("userid", userId)
    put("name", m.name)
    put("stream_type", m.streamType)
    put("stream_id", m.streamId)
    put("series_id", m.seriesId)
    put("last_modified", m.lastModified)
    put("stream_icon", m.streamIcon)
    put("added", m.added)
    put("category_id", m.categoryId)
    put("category_name", m.categoryName)
    put("container_extension", m.containerExtension)
    put("plot", m.plot)
    put("casts", m.cast)
    put("director", m.director)
    put("genre", m.genre)
    put("releaseDate", m.releaseDate)
    put("rating", m.rating)
    put("rating_based_star", m.rating5based)
    put("youtube_trailer", m.youtubeTrailer)
    put("actors", m.actors)
    put("cover", m.cover)
    put("cover_big", m.coverBig)
    put("movie_image", m.movieImage)
    put("backdrop_path", m.backdropPath)
    put("description", m.description)
    put("epg_channel_id", m.epgChannelId)
    put("tv_archive", m.tvArchive)
    put("duration", m.duration)
    put("watchtime", m.watchTime)
    put("playlist_category_id", m.playlistCategoryId)
    put("url", m.url)
    // num, episode and season are stored as their toString text. readStream parses them back and
    // turns anything non-numeric into 0.
    put("episode_id", m.episodeId.toString())
    put("season_number", m.seasonNumber.toString())
}

fun readStream(c: Cursor) = StreamDataModel().apply {
    // getColumnIndex returns -1 for an absent column. Returning null in that case lets back-drop
    // rows, which lack EXTRA_COLUMNS, be read without throwing.
    fun s(column: String) = c.getColumnIndex(column).let { if (it < 0) null else c.getString(it) }
    // A missing or unparseable num reads as 0. A missing userid reads as the empty string, which
    // is what insertStreams writes for imported rows.
    num = s("num")?.toIntOrNull() ?: 0
    userId = s("userid") ?: ""
    name = s("name")
    streamType = s("stream_type")
    streamId = s("stream_id")
    seriesId = s("series_id")
    lastModified = s("last_modified")
    streamIcon = s("stream_icon")
    added = s("added")
    categoryId = s("category_id")
    categoryName = s("category_name")
    containerExtension = s("container_extension")
    plot = s("plot")
    cast = s("casts")
    director = s("director")
    genre = s("genre")
    releaseDate = s("releaseDate")
    rating = s("rating")
    rating5based = s("rating_based_star")
    youtubeTrailer = s("youtube_trailer")
    actors = s("actors")
    cover = s("cover")
    coverBig = s("cover_big")
    movieImage = s("movie_image")
    backdropPath = s("backdrop_path")
    description = s("description")
    epgChannelId = s("epg_channel_id")
    // tv_archive and watchtime default to "0" when absent, for example in back-drop rows.
    tvArchive = s("tv_archive") ?: "0"
    duration = s("duration")
    watchTime = s("watchtime") ?: "0"
    playlistCategoryId = s("playlist_category_id")
    url = s("url")
    // A missing or non-numeric episode or season reads as 0.
    episodeId = s("episode_id")?.toIntOrNull() ?: 0
    seasonNumber = s("season_number")?.toIntOrNull() ?: 0
}

/** Reads every row and closes the cursor. */
fun Cursor.streams(): ArrayList<StreamDataModel> = use { c ->
    ArrayList<StreamDataModel>().also { while (c.moveToNext()) it.add(readStream(c)) }
}
