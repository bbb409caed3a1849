package world.respect.datalayer

/** The state of loading data of type T, with the meta info of where and when it was loaded. */
sealed class DataLoadState<out T> {
    /**
     * Every state, loading and error included, carries meta info, so a caller can read it without
     * first matching on the state.
     */
    abstract val metaInfo: DataLoadMetaInfo
}

/** The data is being loaded. */
data class DataLoadingState<T>(override val metaInfo: DataLoadMetaInfo) : DataLoadState<T>()

/** The data was loaded. */
data class DataReadyState<T>(
    val data: T,
    override val metaInfo: DataLoadMetaInfo,
) : DataLoadState<T>()

/** Loading failed with error. */
data class DataErrorResult<T>(
    val error: Throwable,
    override val metaInfo: DataLoadMetaInfo,
) : DataLoadState<T>()

/** No data was loaded, as the data has not been modified. */
data class NoDataLoadedState<T>(override val metaInfo: DataLoadMetaInfo) : DataLoadState<T>() {

    /**
     * notModified() carries default meta info: both times -1, no etag or url, and key 0.
     */
    companion object {

        /** The data has not changed since the validation info the request carried. */
        fun <T> notModified() = NoDataLoadedState<T>(metaInfo = DataLoadMetaInfo())
    }
}
