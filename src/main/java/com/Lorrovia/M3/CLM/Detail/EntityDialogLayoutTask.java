/*
 * Loads the dialog layout for a table and turns it into a Dialog object tree of main tables,
 * subtables, groups, sections and fields. doInBackground requests Dialog/Get with the table id and
 * FormFactor 1 and reads the reply through HttpClient's JSON converter as a GetDialog. It then
 * Base64-decodes that object's XML payload, reads the bytes as UTF-16 text and unmarshals them
 * with an XStream set up by createXStreamForDialog. The Dialog, or null after an I/O failure, goes
 * to the listener on the UI thread.
 */
package com.Lorrovia.M3.CLM.Detail;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.branerix.clm.common.model.Dialog;
import com.branerix.clm.common.model.DialogGroup;
import com.branerix.clm.common.model.Field;
import com.branerix.clm.common.model.GetDialog;
import com.branerix.clm.common.model.MainTable;
import com.branerix.clm.common.model.Section;
import com.branerix.clm.common.model.SubTable;
import com.branerix.clm.common.model.Table;
import com.branerix.clm.common.provider.HttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;

public class EntityDialogLayoutTask extends AsyncTask<String, Void, Dialog> {

    private final Context mContext;
    /**
     * Optional; with no listener set, the loaded layout is dropped.
     */
    private OnReceivedDialogLayoutListener mListener;

    public EntityDialogLayoutTask(Context context) {
        mContext = context;
    }

    @Override
    protected Dialog doInBackground(String... params) {
        // Only the first param is read: the table id as a string.
        String tableid = params[0];

        Uri.Builder builder = HttpClient.newHttpUrlBuilder(mContext)
                .appendEncodedPath("Dialog/Get");
        // FormFactor is always sent as "1"; only TableID varies between calls.
        builder.appendQueryParameter("TableID", tableid).
                appendQueryParameter("FormFactor", "1");

        Request req = HttpClient.newRequestBuilder(mContext)
                .url(builder.build().toString())
                .build();
        String responseString;
        Dialog dialog = null;

        try {
            final Response res = HttpClient.INSTANCE.execute(req);
            // The body is read whatever the status code is, and the converter gets it in every
            // case.
            responseString = res.body().string();
            GetDialog gd = HttpClient.newJSONConverter(responseString)
                    .getResult(GetDialog.class);

            String dialogXML = gd.getXML();
            byte[] dialogXMLBytes = Base64.decode(dialogXML, Base64.DEFAULT);
            // The decoded bytes must be read in the same charset the server used; Java's "UTF-16"
            // decoder follows a byte order mark and assumes big-endian when there is none.
            String xmlString = new String(dialogXMLBytes, "UTF-16");
            XStream xstream = createXStreamForDialog();

            // The cast holds because the alias "lclmdialog" maps the root element to Dialog.
            dialog = (Dialog) xstream.fromXML(xmlString);

        } catch (IOException e) {
            // On an I/O failure, dialog stays null and the listener receives null.
            e.printStackTrace();
        }

        return dialog;
    }

    @Override
    protected void onPostExecute(Dialog result) {
        if (mListener != null)
            mListener.OnReceivedDialogLayout(result);
    }

    public void setOnReceivedDialogLayoutListener(OnReceivedDialogLayoutListener l) {
        mListener = l;
    }

    public interface OnReceivedDialogLayoutListener {
        void OnReceivedDialogLayout(Dialog result);
    }

    /**
     * Maps the server's lowercase XML onto the model classes. alias binds an element name to a
     * class, useAttributeFor reads the named field from an XML attribute instead of a child
     * element, and addImplicitCollection fills a list field from repeated child elements that have
     * no wrapper element.
     */
    private XStream createXStreamForDialog() {
        XStream xstream = new XStream(new DomDriver());
        // The default security setup denies unlisted types, so each model class has to be allowed
        // in the next calls or unmarshalling rejects it.
        XStream.setupDefaultSecurity(xstream);
        xstream.allowTypes(new Class[]{
                Dialog.class, MainTable.class, SubTable.class, Table.class,
                DialogGroup.class, Section.class, Field.class
        });
        // The wildcard also admits any other class in the model package that these seven refer to.
        xstream.allowTypesByWildcard(new String[]{"com.branerix.clm.common.model.*"});
        xstream.alias("lclmdialog", Dialog.class);
        xstream.alias("maintables", MainTable.class);
        xstream.alias("subtables", SubTable.class);
        // Example: <subtables><table .../><table .../></subtables> puts both tables straight into
        // SubTable's tables list.
        xstream.addImplicitCollection(SubTable.class, "tables");
        xstream.alias("table", Table.class);
        // A table element carries its id and name as attributes, as in <table tableid="..."
        // name="...">.
        xstream.useAttributeFor(Table.class, "tableid");
        xstream.useAttributeFor(Table.class, "name");
        xstream.alias("group", DialogGroup.class);
        xstream.useAttributeFor(DialogGroup.class, "name");
        xstream.useAttributeFor(DialogGroup.class, "id");
        xstream.useAttributeFor(DialogGroup.class, "stringgenericid");
        xstream.useAttributeFor(DialogGroup.class, "translatedname");
        // Repeated <section> children of a <group> are gathered into DialogGroup's sections list.
        xstream.addImplicitCollection(DialogGroup.class, "sections");
        xstream.alias("section", Section.class);
        xstream.useAttributeFor(Section.class, "name");
        xstream.useAttributeFor(Section.class, "id");
        xstream.useAttributeFor(Section.class, "stringgenericid");
        xstream.useAttributeFor(Section.class, "collapsible");
        xstream.useAttributeFor(Section.class, "columns");
        xstream.useAttributeFor(Section.class, "fillcontainer");
        xstream.useAttributeFor(Section.class, "translatedname");
        xstream.alias("field", Field.class);
        // Each name here must match a field of Field; a layout attribute that is not listed is not
        // read as an attribute.
        xstream.useAttributeFor(Field.class, "columnid");
        xstream.useAttributeFor(Field.class, "translatedname");
        xstream.useAttributeFor(Field.class, "name");
        xstream.useAttributeFor(Field.class, "type");
        xstream.useAttributeFor(Field.class, "dbtype");
        xstream.useAttributeFor(Field.class, "mandatory");
        xstream.useAttributeFor(Field.class, "length");
        xstream.useAttributeFor(Field.class, "conditional");
        xstream.useAttributeFor(Field.class, "istimeenabled");
        xstream.useAttributeFor(Field.class, "readonly");
        xstream.useAttributeFor(Field.class, "height");
        xstream.useAttributeFor(Field.class, "width");
        xstream.useAttributeFor(Field.class, "chartfiltergroupid");
        xstream.useAttributeFor(Field.class, "chartfiltergroupname");
        xstream.useAttributeFor(Field.class, "charttype");
        xstream.useAttributeFor(Field.class, "filtergroupid");
        xstream.useAttributeFor(Field.class, "filtergroupname");
        xstream.useAttributeFor(Field.class, "codegroupid");
        xstream.useAttributeFor(Field.class, "subtablename1");
        xstream.useAttributeFor(Field.class, "subtableid1");
        xstream.useAttributeFor(Field.class, "subtablename2");
        xstream.useAttributeFor(Field.class, "subtableid2");
        xstream.useAttributeFor(Field.class, "dialogmaintableid");
        return xstream;
    }
}
