/*
 * Runs on its own thread, accepts one connection on port 6301 and reads a JaCoCo execution-data
 * stream from it. Each class's execution data goes into an ExecutionDataStore that
 * getExecutionData exposes, while session info is read and ignored. The store fills only as the
 * stream is read, so it is complete only after run returns. Read and socket errors are printed,
 * not rethrown.
 */
package edu.zendeto.hk.executor;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.jacoco.core.data.ExecutionData;
import org.jacoco.core.data.ExecutionDataReader;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.IExecutionDataVisitor;
import org.jacoco.core.data.ISessionInfoVisitor;
import org.jacoco.core.data.SessionInfo;

public class CoverageDataServer extends Thread {
    private Object semaphore;
    private ServerSocket sSocket;
    private InputStream executionDataStream;
    private Socket clientSocket;

    private ExecutionDataStore executionData;

    public CoverageDataServer(Object semaphore) {
        this.semaphore = semaphore;
        executionData = new ExecutionDataStore();
    }


    public ExecutionDataStore getExecutionData(){
        return executionData;
    }

    @Override
    public void run() {
        try {
            sSocket = new ServerSocket(6301);
            // accept blocks until a client connects, and only that single connection is served.
            clientSocket = sSocket.accept();
            executionDataStream = clientSocket.getInputStream();
            final ExecutionDataReader reader = new ExecutionDataReader(executionDataStream);
            reader.setSessionInfoVisitor(new ISessionInfoVisitor() {

                @Override
                public void visitSessionInfo(SessionInfo info) {
                }
            });

            reader.setExecutionDataVisitor(new IExecutionDataVisitor() {
                @Override
                public void visitClassExecution(final ExecutionData data) {
                    executionData.put(data);
                }
            });
            try {
                // read consumes the stream until it ends or fails; catching here lets the client
                // socket still be closed afterwards.
                reader.read();
            } catch (Exception e){
                e.printStackTrace();
            }

            if (!clientSocket.isClosed()) clientSocket.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public InputStream getInputStream() {
        return executionDataStream;
    }

    public void close() throws IOException {
        if (!sSocket.isClosed()) sSocket.close();
    }
}
