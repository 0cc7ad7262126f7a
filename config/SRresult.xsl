<?xml version="1.0" encoding="UTF-8"?>
<!-- XmlToHtml: validation report with findings, <DataReport ..> with one <Error> a finding.
     The SnipType and Severity columns are shown when XmlToHtml is run with /S. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:java="http://xml.apache.org/xalan/java" exclude-result-prefixes="java">
<xsl:output method="html"/>
<xsl:variable name="ss" select="java:com.alrelix.shared.jni.XETools.XmlToHtml.GetSnipSeverity()"/>
<xsl:template match="/DataReport">
<html><head><title>Validation result</title></head>
<body>
<h1>Validation result</h1>
<p>Data: <xsl:value-of select="@Data"/></p>
<p>Report GUID: <xsl:value-of select="@GUID"/></p>
<p>Errors: <xsl:value-of select="@ErrorCount"/></p>
<table border="1">
<tr><th>Segment</th><th>Position</th><th>Description</th>
<xsl:if test="$ss"><th>SnipType</th><th>Severity</th></xsl:if></tr>
<xsl:for-each select="Error">
<tr><td><xsl:value-of select="@Segment"/></td><td><xsl:value-of select="@Position"/></td><td><xsl:value-of select="."/></td>
<xsl:if test="$ss"><td><xsl:value-of select="@SnipType"/></td><td><xsl:value-of select="@Severity"/></td></xsl:if></tr>
</xsl:for-each>
</table>
</body></html>
</xsl:template>
</xsl:stylesheet>
