package top.myrest.myflow.enumeration

/**
 * kind of data modification
 */
enum class DataModifyMethod {
    /**
     * data insert
     */
    ADD,

    /**
     * data update
     */
    UPDATE,

    /**
     * delete
     */
    DELETE;
}
