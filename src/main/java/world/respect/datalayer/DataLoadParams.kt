package world.respect.datalayer

/** Parameters of a data load request. */
class DataLoadParams
