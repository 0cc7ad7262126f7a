<?xml version="1.0" encoding="UTF-8"?>
<!-- XmlToHtml: validation report with no findings, <Report GUID=".." Data=".." ErrorCount="0"/> -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/Report">
<html><head><title>Validation result</title></head>
<body>
<h1>Validation result</h1>
<p>Data: <xsl:value-of select="@Data"/></p>
<p>Report GUID: <xsl:value-of select="@GUID"/></p>
<p>The data has no errors.</p>
</body></html>
</xsl:template>
</xsl:stylesheet>
