/*
 * Has no fields or methods, so an instance carries no data.
 */
package com.elretra.manager.teachermodule.response;

public class ImOfflineResponse {
}
