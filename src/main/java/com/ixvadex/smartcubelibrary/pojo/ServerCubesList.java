/*
 * Wraps a list of ServerCube objects in one field that stays null until setServerCubesLists stores
 * a list reference.
 */
package com.ixvadex.smartcubelibrary.pojo;

import java.util.List;

public class ServerCubesList {

    private List<ServerCube> ServerCubesLists;

    public List<ServerCube> getServerCubesLists() {
        return ServerCubesLists;
    }

    public void setServerCubesLists(List<ServerCube> serverCubesLists) {
        ServerCubesLists = serverCubesLists;
    }
}
