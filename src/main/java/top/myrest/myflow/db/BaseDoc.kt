/*
 * Base stored document holding a nullable, comparable id that serves as the key.
 */
package top.myrest.myflow.db

import org.dizitart.no2.objects.Id

abstract class BaseDoc<ID: Comparable<ID>>(
    @Id
    var id: ID? = null,
){}
