/*
 * Binds one document to one ApiSlaver. The id field tracks its state: 0 means not yet opened and
 * -1 means closed. The first doCall opens the file. Save and SaveTo go to slaver.save, and every
 * other operation is serialized, sent through invoke, and deserialized by the operation itself.
 */
package com.dorvador.api.rpc;

import com.dorvador.api.ApiException;
import com.dorvador.api.BaseRpcApi;
import com.dorvador.api.BaseRpcApiBuilder;
import com.dorvador.api.Operate;
import com.dorvador.api.opt.Common;
import com.dorvador.rpc.CallException;

import java.io.File;

public class FullApi extends BaseRpcApi<ApiSlaver> {
    private static final int ID_CLOSED = -1;
    private static final int ID_INITED = 0;

    private int id;

    protected FullApi(File file, ApiSlaver slaver) {
        super(file, slaver);
    }

    private void open() throws CallException {
        // TOOL_MODE is compared by identity and maps to TOOL_MODE_PATH instead of a real file
        // path.
        id = slaver.open(file == TOOL_MODE ? ApiSlaver.TOOL_MODE_PATH : file.getAbsolutePath());
    }

    protected <I, O> O doCall(final Operate<I, O> opt, I input) throws ApiException {
        if (id == ID_CLOSED) throw new ApiException("Already closed");
        if (id == ID_INITED) {
            try {
                open();
            } catch (CallException e) {
                // If opening fails, the slaver goes back to the pool before the error is rethrown.
                slaver.back();
                throw new ApiException(e.getMessage());
            }
        }
        try {
            Object ret;
            // Operations are matched by identity with the Common constants; Save passes a null
            // destination, and SaveTo casts its input to File.
            if (opt == Common.Save)
                ret = slaver.save(id, null);
            else if (opt == Common.SaveTo)
                ret = slaver.save(id, ((File) input).getAbsolutePath());
            else
                ret = slaver.invoke(id, opt.name(), opt.serialize(input));
            return opt.deserialize(ret);
        } catch (CallException e) {
            throw BaseRpcApiBuilder.wrap(e);
        } catch (Exception e) {
            throw new ApiException(e.getMessage());
        }
    }

    @Override
    public synchronized void close() {
        // Closing is a no-op if the document was never opened or is already closed. If
        // slaver.close throws, id keeps its old value.
        if (id == ID_CLOSED || id == ID_INITED) {
            return;
        }
        try {
            slaver.close(id);
            id = ID_CLOSED;
        } catch (CallException e) {
        }
    }
}
